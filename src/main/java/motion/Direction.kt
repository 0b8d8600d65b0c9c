/*
 * Maps the direction codes to signs, names and their opposites; the other members only forward to
 * these.
 */
package motion

import kotlin.random.Random

/** Directions: 1 faces left, 2 faces right. Legs are numbered the same way. */
object Direction {
    const val LEFT = 1
    const val RIGHT = 2

    /**
     * Any other value, such as 0, comes back unchanged.
     */
    fun invert(direction: Int) = when (direction) {
        LEFT -> RIGHT
        RIGHT -> LEFT
        else -> direction
    }

    /**
     * Only LEFT gives -1, and everything else gives 1, so side(LEFT) is 1: heading left, an actor
     * comes in from the right.
     */
    fun toSign(direction: Int) = if (direction == LEFT) -1f else 1f

    fun random() = if (Random.nextBoolean()) LEFT else RIGHT

    fun pick() = random()

    fun opposite(direction: Int) = invert(direction)

    val instance: Direction
        get() = this

    fun sign(direction: Int) = toSign(direction)

    /** The side of the view (-1 left, 1 right) that an actor heading in [direction] comes in from. */
    fun side(direction: Int) = -toSign(direction)

    /** The x of a heading in [direction]: -1 for left, 1 for right. */
    fun toX(direction: Int) = toSign(direction)

    fun nameOf(direction: Int) = when (direction) {
        LEFT -> "left"
        RIGHT -> "right"
        else -> "none"
    }
}

/** A ride's direction parameter: the direction itself when it is left or right, else 0 (random). */
fun directionOf(direction: Int) = if (direction == Direction.LEFT || direction == Direction.RIGHT) direction else 0
