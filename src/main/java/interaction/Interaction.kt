package interaction

import village.Creature

/**
 * A game two residents play together, [first] leading: it is played on his lane, from where he stands, the way he
 * faces, for a number of rounds; it runs from begin() to end().
 */
abstract class Interaction(val first: Creature, val second: Creature) {
    var isRunning = false
        private set
    var rounds = 1
        private set

    open fun name(): String = javaClass.simpleName

    open fun direction(): Int = first.direction

    open fun startX(): Float = first.worldX

    open fun layerId(): lanes.Lane.Id = first.layerId

    /** The second joins the first on his lane. */
    open fun prepare() {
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
