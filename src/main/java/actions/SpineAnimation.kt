/*
 * Overrides start(owner), so the step's onStart and start hooks run first, then the sound plays,
 * then the animation starts. COMPLETE finishes the step and EVENT goes to owner.onAnimationEvent.
 * Each tick calls onUpdate, and onFinish runs once after any end.
 */
package actions

import action.Action
import location.Location
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneEvent

/**
 * Plays an animation on the actor's track 0 and finishes when it completes; the animation's named events go to the
 * scene. With a playback volume, the sound of the same name plays along at that volume.
 */
open class SpineAnimation(private val animName: String) : Action(), SceneEvent {
    private var entry: SpineTrackEntry? = null
    private var volume: Float? = null

    override val cancelled: Boolean
        get() = isCancelled

    override fun getName() = animName

    fun setPlaybackVolume(value: Float) {
        volume = value
    }

    fun getTrackEntry() = entry

    override fun start(owner: Location) {
        super.start(owner)
        // Without setPlaybackVolume no sound plays; the sound's name is the animation's name.
        volume?.let { owner.getSoundPlayer().play(animName, it) }
        val track = getTargetActor().playAnimation(0, animName)
        entry = track
        track.setListener { _, type, e, eventName ->
            if (type == SpineTrackEntry.COMPLETE) finish() else if (type == SpineTrackEntry.EVENT) owner.onAnimationEvent(e, eventName)
        }
    }

    override fun onTick(dt: Float) = onUpdate()

    protected open fun onUpdate() {}

    protected open fun onFinish() {}

    override fun end(cancelled: Boolean) {
        // onFinish runs after cancels too, once the done callbacks have run.
        if (isFinished) return
        super.end(cancelled)
        onFinish()
    }
}
