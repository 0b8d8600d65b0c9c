/*
 * Fits a hand-written scene action into the step queue. The inner Action passes its start to
 * onStart and each tick to onUpdate, and finish ends that inner step. actor can be read only once
 * step has started.
 */
package action

import village.Creature

/**
 * An action a scene writes by hand under a name: it starts, updates itself each frame (moving its actor as it
 * likes) and finishes itself. The scene's queue runs it as the Action [step].
 */
abstract class SceneAction {
    abstract val name: String

    val step: Action = object : Action() {
        // Here name is the SceneAction's abstract name.
        override fun getName() = name

        override fun onStart() = this@SceneAction.onStart()

        override fun onTick(dt: Float) = onUpdate(dt)
    }

    val actor: Creature
        get() = step.getTargetActor()

    protected abstract fun onStart()

    protected abstract fun onUpdate(dt: Float)

    fun finish() = step.finish()

    /** Finishes once the track has played out, the animations queued on it included. */
    fun updateTrack(track: Int, dt: Float) {
        val entry = actor.trackEntry(track)
        if (entry == null || entry.isComplete) finish()
    }
}
