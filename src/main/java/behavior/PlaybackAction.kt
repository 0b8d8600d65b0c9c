/*
 * Counts frames at SpineTrackEntry.FPS and finishes after the requested number, optionally winding
 * track 0 backwards each tick and stopping it at the end.
 */
package behavior

import action.Action
import rs.lib.mp.spine.SpineTrackEntry

/** Lets the animation on track 0 play on for a number of frames (backwards when reversed), holding it there if asked. */
class PlaybackAction(private val frames: Int) : Action() {
    private var hold = false
    private var reverse = false
    private var played = 0f

    fun setHold(value: Boolean) {
        hold = value
    }

    fun setReverse(value: Boolean) {
        reverse = value
    }

    override fun onTick(dt: Float) {
        val entry = getTargetActor().getTrack(0)
        // dt is in seconds and played is in frames.
        played += dt * SpineTrackEntry.FPS
        // Reversing moves trackTime back by twice the tick's scaled time, clamped at 0.
        if (entry != null && reverse) entry.trackTime = maxOf(0f, entry.trackTime - 2 * dt * entry.timeScale)
        if (played < frames) return
        // With hold on, the entry is stopped before finishing. With no track there is nothing to
        // stop, but the action still finishes.
        if (hold) entry?.stop()
        finish()
    }
}
