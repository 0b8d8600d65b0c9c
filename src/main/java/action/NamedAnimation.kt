/*
 * Adds three things to AnimationAction: a speed factor, a callback on a normal finish, and an
 * event listener that can be attached even while the animation plays.
 */
package action

/** An animation action with a callback run when it finishes. */
class NamedAnimation(animName: String) : AnimationAction(animName) {
    private var callback: (() -> Unit)? = null

    fun setCallback(value: () -> Unit) {
        callback = value
    }

    override fun end(cancelled: Boolean) {
        // The guard lets the callback run only once, and a cancel never calls it.
        if (isFinished) return
        super.end(cancelled)
        if (!cancelled) callback?.invoke()
    }

    /** How fast the animation plays, over the scene's speed for it. */
    var speed = 1f

    override fun onStart() {
        super.onStart()
        // Multiplies the rate the scene set: a scene speed of 1.5 with speed 2 plays at 3.
        getTargetActor().getTrack(0)?.let { it.timeScale *= speed }
        if (eventListener != null) getTargetActor().getTrack(0)?.let { listen(it) }
    }

    private var eventListener: ((String) -> Unit)? = null

    /** Hears the animation's named events. */
    fun setEventListener(value: (String) -> Unit) {
        eventListener = value
        // A listener set late is attached to the entry now on track 0.
        if (isStarted && !isFinished) getTargetActor().getTrack(0)?.let { listen(it) }
    }

    private fun listen(entry: rs.lib.mp.spine.SpineTrackEntry) = entry.setListener { _, type, _, name ->
        if (type == rs.lib.mp.spine.SpineTrackEntry.COMPLETE) finish() else if (type == rs.lib.mp.spine.SpineTrackEntry.EVENT) eventListener?.invoke(name)
    }
}
