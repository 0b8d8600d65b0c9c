package script

import action.Step

/** A state of a scene, queued as one step: it enters, updates each tick and finishes. */
abstract class Script {
    abstract val name: String
    private var step: Step? = null

    fun begin(step: Step) {
        this.step = step
        enter()
    }

    open fun enter() {
    }

    open fun update(dt: Float) {
    }

    fun finish() {
        step?.finish()
    }

    fun completeWhen(dt: Float, condition: () -> Boolean) {
        if (condition()) finish()
    }
}
