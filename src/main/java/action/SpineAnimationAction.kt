/*
 * Plays from the start() hook, which runs after onBegin, and checks track 0 on each tick;
 * getTrackEntry is null before start.
 */
package action

import rs.lib.mp.spine.SpineTrackEntry

/** Plays an animation on track 0 and finishes when it completes; its track entry is at hand while it plays. */
open class SpineAnimationAction(private val animName: String) : ScriptAction() {
    private var entry: SpineTrackEntry? = null

    override fun getName() = animName

    fun getTrackEntry() = entry

    override fun start() {
        entry = getTargetActor().playAnimation(0, animName)
    }

    /**
     * tickTrack also finishes the step when track 0 has no entry.
     */
    override fun onTick(dt: Float) = tickTrack(0, dt)
}
