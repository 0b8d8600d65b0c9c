/*
 * Holds a global speed, 1 by default, and reads milliseconds from the controller's clock.
 */
package util

import rs.core.ThreadAssert

/** The game's clock: milliseconds on the controller's virtual clock, and how fast game time runs (1 is normal). */
object Clock {
    var speed = 1f

    fun scale() = speed

    fun now() = ThreadAssert.controller.timeMs
}
