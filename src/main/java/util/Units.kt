/*
 * A global unit scale and a debug toggle for drawing pivots.
 */
package util

import rs.core.event.ValueEvent

object Units {
    /** World units per skeleton unit. */
    var scale = 1f

    /** Debug view: pivots are drawn as red spots. */
    val showPivots = ValueEvent(false)
}
