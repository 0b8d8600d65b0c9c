package util

/** Directions: 1 faces left, 2 faces right. Legs are numbered the same way. */
object DirectionUtils {
    fun invert(direction: Int) = when (direction) {
        1 -> 2
        2 -> 1
        else -> direction
    }

    fun toSign(direction: Int) = if (direction == 1) -1f else 1f
}
