/*
 * Runs a queue of step scripts one at a time on the scene's component. onStart sets the
 * component's interactivity from the options, lets subclasses queue steps in doStart and then
 * starts the first step. Each tick advances the running step and, once that step has finished,
 * starts the next. finish only marks the scene to end; the real end comes when the queue is empty
 * and no step is running. cancel drops the queue and cancels the running step.
 */
package script

/**
 * A component's scene: steps (scripts) run one after another on the component. finish() ends it once its steps
 * have run.
 */
open class SceneActions(val id: String) : Script() {
    /** A state the actor enters, told on his descriptor. */
    class StateEvent(val name: String)

    /** Whether the user may touch the scene's actor. */
    class Options {
        var isEnabled = true
            private set

        fun setEnabled(value: Boolean) {
            isEnabled = value
        }
    }

    private val options = Options()
    private val steps = ArrayDeque<Script>()
    private var current: Script? = null
    private var finishRequested = false

    /** True once finish() was asked for while steps still run. */
    val isFinishing: Boolean
        get() = finishRequested

    override fun getName() = id

    fun getOptions() = options

    fun addAction(step: Script) {
        steps.addLast(step)
    }

    fun add(step: Script) = addAction(step)

    fun getLandscape() = getComponent().landscapeView

    /** The actor stands fresh and visible on the stage. */
    protected fun resetActor() {
        val actor = getComponent()
        actor.clearAllTracks()
        actor.isVisible = true
        if (actor.getProjector() == null) actor.addToScene()
    }

    protected open fun doStart() = prepareFlight()

    protected open fun prepareFlight() {}

    override fun onStart() {
        // Interactivity is read before doStart runs, so options changed inside doStart take effect
        // only on a later start.
        getComponent().isInteractive = options.isEnabled
        doStart()
        advance()
    }

    override fun onTick(dt: Float) {
        current?.tick(dt)
        advance()
    }

    private fun advance() {
        while (!isFinished) {
            // Returns while a step is still running; a null or finished step lets the loop take
            // the next one.
            if (current?.isFinished == false) return
            val next = steps.removeFirstOrNull()
            current = next
            if (next == null) {
                // An empty queue ends the scene only after finish was asked for; otherwise the
                // scene keeps ticking idle until steps are added or finish comes.
                if (finishRequested) super.finish()
                return
            }
            // A step that finishes inside runOn is passed over within the same loop, so several
            // instant steps can run in one call.
            next.runOn(getComponent(), this)
        }
    }

    /** Ends the scene once its steps have run; the step running now hears of it at once. */
    override fun finish() {
        finishRequested = true
        // Ticks once with zero time, so the running step is ticked and the queue may drain right
        // away.
        if (isStarted || isRunning) onTick(0f)
        // Covers a scene that has not started yet: with no steps and no running step it ends at
        // once.
        if (steps.isEmpty() && current?.isFinished != false) super.finish()
    }

    override fun cancel() {
        steps.clear()
        current?.cancel()
        super.cancel()
    }
}
