/*
 * Drives a pig's script one step at a time: each time the queue empties, onQueueEmpty asks doStep
 * for more. The queued flag, set only by add and the helpers built on it, tells whether the step
 * added anything. If it added nothing and the script is not kept alive, the script finishes.
 * cancel is ignored while the script is not cancellable.
 */
package pigcore

import action.Action
import action.WaitAction
import actions.SpineAnimation
import location.Location
import rs.lib.mp.spine.SpineTrackEntry
import yo.lib.mp.gl.landscape.actor.LandscapeActor

/**
 * The pig's scripts run in steps: whenever the queue runs dry, doStep() queues the next (add, launch, or a wait
 * with scheduleNext). A step that queues nothing ends the script, unless it is kept alive. finish() ends it once
 * its queue has run; a script that is not cancellable goes on when told to cancel.
 */
abstract class PigBaseScript(id: String) : Location(id) {
    private var cancellable = true
    private var keepAlive = false
    /**
     * Bit flags read with hasStartFlag, for example hasStartFlag(2) tests bit 1.
     */
    private var startFlags = 0
    private var queued = false

    fun setCancellable(value: Boolean) {
        cancellable = value
    }

    fun setKeepAlive(value: Boolean) {
        keepAlive = value
    }

    fun setStartFlags(value: Int) {
        startFlags = value
    }

    fun hasStartFlag(flag: Int) = startFlags and flag != 0

    protected open fun doStep() {}

    /**
     * Only add and the helpers built on it mark the step as queued; an action added through
     * addAction directly does not keep the script alive.
     */
    fun add(action: Action) {
        queued = true
        addAction(action)
    }

    /** Starts a part of the pig's day (an action or a whole script); the next step comes when it ends. */
    fun launch(action: Action) = add(action)

    /** The next step comes after [delayMs] of game time. */
    fun scheduleNext(delayMs: Long) = add(WaitAction(delayMs))

    fun playAnimation(name: String) = add(SpineAnimation(name))

    /**
     * The flag is cleared before doStep runs, so only what this step adds counts; PigHideScript
     * keeps going by queueing a wait on each step.
     */
    override fun onQueueEmpty() {
        queued = false
        doStep()
        if (!queued && !keepAlive) finish()
    }

    /**
     * While the script is not cancellable, the call does nothing.
     */
    override fun cancel() {
        if (cancellable) super.cancel()
    }

    override fun onAnimationEvent(track: SpineTrackEntry, eventName: String) = onSpineEvent(track, eventName)

    open fun onSpineEvent(track: SpineTrackEntry, eventName: String) {}

    fun getWorld() = getVillage().context
}
