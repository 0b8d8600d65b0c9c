/*
 * A Script starts through runOn, which records its component and owning scene and then calls
 * onStart. Alone, it schedules itself one 33 ms frame at a time on the controller; as a scene
 * step, it is ticked by SceneActions. Before runOn, tick falls through to Action's own handling.
 * When it ends, a lone script reports to its component, and onFinished listeners hear of it in
 * either case.
 */
package script

import action.Action
import rs.core.ThreadAssert
import rs.core.event.ValueSignal
import scene.LandscapeComponent
import scene.SceneEvent

/**
 * A script: an action a scene may queue, or one a component runs by itself (LandscapeComponent.runScript), or a
 * step of a component's SceneActions. Run by itself it ticks on the controller's clock, one frame at a time; given
 * a duration it ends once that many milliseconds have passed. Its listeners hear when it ends.
 */
open class Script(private val durationMs: Long = -1L) : Action(), SceneEvent {
    val onFinished = ValueSignal<SceneEvent>()
    private var component: LandscapeComponent? = null
    private var scene: SceneActions? = null
    private var running = false

    /** True while it runs on a component by itself or as a step of a component's scene. */
    protected val isRunning: Boolean
        get() = running
    var target = 0f
        private set
    private var elapsed = 0f

    override val cancelled: Boolean
        get() = isCancelled

    /** The x the script is for (a fly loop's wait: the view's x when it began). */
    fun setTarget(x: Float) {
        target = x
    }

    /**
     * Falls back to the Action's target actor while runOn has not set a component.
     */
    fun getComponent(): LandscapeComponent = component ?: getTargetActor()

    fun getActor() = getComponent()

    /** Starts on [component]: as a step of [scene], which ticks it, or by itself. */
    fun runOn(component: LandscapeComponent, scene: SceneActions? = null) {
        this.component = component
        this.scene = scene
        running = true
        onStart()
        if (scene == null) scheduleFrame()
    }

    private fun scheduleFrame() {
        // Each frame posts the next one only if the script has not finished, so the chain stops by
        // itself after the end; every frame ticks 0.033 s.
        ThreadAssert.controller.post(FRAME_MS) {
            if (!isFinished) {
                tick(FRAME_MS / 1000f)
                scheduleFrame()
            }
        }
    }

    override fun tick(dt: Float) {
        // Once started, ticks go to onTick until the script finishes; before runOn they go to
        // Action's tick.
        if (running) {
            if (!isFinished) onTick(dt)
        } else {
            super.tick(dt)
        }
    }

    override fun onStart() = enter()

    /** The script begins: its state is entered. */
    protected open fun enter() {}

    override fun onTick(dt: Float) {
        elapsed += dt
        // With durationMs 100 and frames of 0.033 s, the script ends on the fourth tick (elapsed
        // 0.132 s), since three ticks give 99 ms; a negative duration, the default, never ends by
        // time.
        if (durationMs >= 0 && elapsed * 1000f >= durationMs) finish()
    }

    /** Ends the scene the script is a step of. */
    protected fun endScene() {
        val holder = scene
        // As a step it asks its scene to finish; a script never started calls its owner's finish;
        // a script running alone does nothing here.
        if (holder != null) holder.finish() else if (!running) owner.finish()
    }

    override fun end(cancelled: Boolean) {
        // A second end is ignored, so the component and the listeners hear of it only once.
        if (isFinished) return
        super.end(cancelled)
        // Only a lone script reports to its component; a scene sees its step's end through
        // isFinished.
        if (running && scene == null) component?.scriptEnded(this)
        onFinished.dispatch(this)
    }

    companion object {
        const val FRAME_MS = 33L
    }
}
