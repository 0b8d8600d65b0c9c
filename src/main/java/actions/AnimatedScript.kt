/*
 * begin stores the step before it calls onStart, so onStart may already call finish; finish does
 * nothing before begin.
 */
package actions

import action.Step

/** A step of a scene that updates with each tick until it finishes. */
abstract class AnimatedScript {
    private var step: Step? = null

    open fun getName(): String = javaClass.simpleName

    fun begin(step: Step) {
        this.step = step
        onStart()
    }

    open fun onStart() {
    }

    open fun onUpdate(delta: Float) {
    }

    fun finish() {
        step?.finish()
    }
}
