/*
 * A time scale, 1 by default, with one shared instance.
 */
package util

/** The game's time scale: how many times faster than real time the landscape plays; waits are divided by it. */
class Timing {
    var speed = 1f

    fun scale() = speed

    companion object {
        val instance = Timing()
    }
}
