/*
 * Starts its animation when the step starts, and ends the step on the track entry's COMPLETE
 * event; EVENT notifications go to the spineEvent callback. The trackStart callback sees the entry
 * before the listener is attached.
 */
package action

import rs.lib.mp.spine.SpineTrackEntry

/**
 * Plays an animation on track 0, mixed and sped as the scene says, and finishes when it completes; callers may
 * adjust the entry when it starts and hear its named events.
 */
open class AnimationAction(private val animName: String) : Action() {
    private var trackStart: ((SpineTrackEntry) -> Unit)? = null
    private var spineEvent: ((String) -> Unit)? = null

    override fun getName() = animName

    /**
     * There is one slot: a later call replaces the earlier callback, including the zero-mix
     * callback set by the direct constructor.
     */
    fun onTrackStart(callback: (SpineTrackEntry) -> Unit) {
        trackStart = callback
    }

    fun onSpineEvent(callback: (String) -> Unit) {
        spineEvent = callback
    }

    override fun onStart() {
        val actor = getTargetActor()
        // The mix blends from whatever track 0 is playing now into animName.
        val mix = owner.getMixDuration(actor.trackAnimNames[0], animName)
        val entry = actor.playAnimation(0, animName, speed = owner.getAnimSpeed(0, animName), mix = mix)
        trackStart?.invoke(entry)
        entry.setListener { _, type, _, eventName ->
            if (type == SpineTrackEntry.EVENT) spineEvent?.invoke(eventName)
            if (type == SpineTrackEntry.COMPLETE) finish()
        }
    }

    /** With [direct], the animation follows the one before it on the track with no blend. */
    constructor(animName: String, direct: Boolean) : this(animName) {
        if (direct) onTrackStart { it.mixDuration = 0f }
    }
}
