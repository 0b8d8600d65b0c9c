package util

import rs.core.ThreadAssert

/** The game's clock: milliseconds on the controller's virtual clock. */
object Clock {
    fun now() = ThreadAssert.controller.timeMs
}
