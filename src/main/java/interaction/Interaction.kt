/*
 * Base state for a two-resident interaction. isRunning becomes true on begin and false on end, and
 * rounds starts at 3, changing only through setRounds. Direction, start x and lane come from first
 * or are overridden; prepare here only sets both lanes.
 */
package interaction

import lanes.Lane
import village.Creature

/**
 * Two residents doing something together: prepare() sets them up, begin() starts it, end() is when it is over.
 * Its parts (one per resident) are played by the residents' scripts.
 */
abstract class Interaction(val first: Creature, val second: Creature) {
    var isRunning = false
        private set
    var rounds = 3
        private set

    /**
     * Defaults to the runtime class's simple name.
     */
    open fun name(): String = javaClass.simpleName

    open fun direction(): Int = first.direction

    open fun startX(): Float = first.worldX

    open fun layerId(): Lane.Id = Lane.Id.ABOVE_ROAD

    /** Puts both on its lane. */
    open fun prepare() {
        first.setLayerId(layerId())
        second.setLayerId(layerId())
    }

    open fun begin() {
        isRunning = true
    }

    open fun end() {
        isRunning = false
    }

    open fun setRounds(n: Int) {
        rounds = n
    }
}
