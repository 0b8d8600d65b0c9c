package interaction

import lanes.Lane
import village.Creature

/**
 * Two residents doing something together: prepare() sets them up, begin() starts it, end() is when it is over.
 * Its parts (one per resident) are played by the residents' scripts.
 */
abstract class Interaction(val first: Creature, val second: Creature) {
    /** True from begin() until end(). */
    var isRunning = false
        private set
    private var rounds = 3

    open fun name(): String = javaClass.simpleName

    /** The way the first faces while it goes on. */
    open fun direction(): Int = first.direction

    /** Where the first stands for it. */
    open fun startX(): Float = first.worldX

    /** The lane it is on. */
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

    /** How many rounds it plays. */
    open fun setRounds(n: Int) {
        rounds = n
    }
}
