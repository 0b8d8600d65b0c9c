/*
 * Runs one queued step of a scene through its start, its ticks and its end. start(owner) records
 * the owning Location, marks the step started, and calls onStart and then start(). tick passes dt
 * to onTick and then to update, but only while the step is started and unfinished, and it skips
 * update if onTick finished the step. finish and cancel both go through end, which takes effect
 * once and then runs every whenDone callback. owner, and so the actor, can be read only after
 * start(owner).
 */
package action

import location.Location
import village.Creature

/** An action of a scene, under the names the scenes give it. */
abstract class Action : Step() {
    /** Its name under the other form the scenes give it. */
    open val actionName: String
        get() = getName()
}

/**
 * One step of a scene's queue: it starts, ticks with dt seconds, and finishes, by itself or when cancelled.
 */
abstract class Step {
    private var script: Location? = null
    var isStarted = false
        private set
    var isFinished = false
        private set
    var isCancelled = false
        private set
    private val doneCallbacks = ArrayList<(Step) -> Unit>()

    /**
     * Throws IllegalStateException until start(owner) has run.
     */
    val owner: Location
        get() = checkNotNull(script) { "${getName()} is not started" }

    open fun getName(): String = javaClass.simpleName

    fun whenDone(callback: (Step) -> Unit) {
        doneCallbacks.add(callback)
    }

    /**
     * Java sees this getter as targetActor(); it gives the same actor as getTargetActor.
     */
    @get:JvmName("targetActor")
    val actor: Creature
        get() = getTargetActor()

    open fun start(owner: Location) {
        script = owner
        isStarted = true
        launch()
    }

    protected open fun launch() {
        onStart()
        start()
    }

    protected open fun onStart() {
    }

    protected open fun start() {
    }

    open fun tick(dt: Float) {
        if (isStarted && !isFinished) {
            onTick(dt)
            if (!isFinished) update(dt)
        }
    }

    protected open fun onTick(dt: Float) {
    }

    protected open fun update(dt: Float) {
    }

    /** Finishes once [condition] holds. */
    fun waitUntil(dt: Float, condition: () -> Boolean) {
        if (condition()) finish()
    }

    fun completeWhen(dt: Float, condition: () -> Boolean) = waitUntil(dt, condition)

    open fun finish() = end(false)

    open fun cancel() = end(true)

    protected open fun end(cancelled: Boolean) {
        // A second finish or cancel is ignored, so the callbacks run once and isCancelled keeps
        // the first outcome.
        if (isFinished) return
        isFinished = true
        isCancelled = cancelled
        // The loop runs over a copy, so a callback may add more callbacks without disturbing it.
        doneCallbacks.toList().forEach { it(this) }
    }

    fun getTargetActor(): Creature = owner.getActor()

    /** Finishes once the animation on the track has played to its end. */
    fun tickTrack(track: Int, dt: Float) {
        val entry = getTargetActor().getTrack(track)
        if (entry == null || entry.isComplete) finish()
    }
}
