package util

/** The game clock: how fast game time runs against the landscape's time (1 is normal). */
object Clock {
    var speed = 1f

    fun scale() = speed
}
