/*
 * Non-looping location that waits a random delay and then, on its next activation, runs the
 * subclass's initScript once. Deactivation tells the timer it exited and schedules a new wait, so
 * each run is followed by another delay. Subclasses supply candidate locations; drawCandidate
 * attaches all of them to root and picks among the winter-level ones, weighted by depth.
 */
package app.village

import chance.WeightedRandom
import location.Location
import location.LoaderScript
import rs.core.MpLogger
import scene.ActivityResult
import scene.levels.LoaderActor
import kotlin.random.Random

abstract class TimedScript(id: String) : Location(id) {
    /**
     * Starts false, so activations defer to the base onActivate until startTimer has run.
     */
    private var firstRun = false

    init {
        setLoopable(false)
    }

    protected abstract fun initScript()

    protected abstract fun createCandidates(): Array<Location>

    protected fun drawCandidate(): Location {
        val children = createCandidates()
        // Every candidate is attached, including those the filter below drops.
        for (location in children) {
            location.attachTo(root)
        }
        // Each winter-level candidate is paired with its depth, which WeightedRandom receives as
        // the weight.
        val weighted = children.filter { it.isWinterLevel() }.map { Pair(it.depth, it) }.toTypedArray()
        return WeightedRandom(weighted).next()
    }

    /**
     * Rejects every activity request.
     */
    override fun onActivityRequested(activityId: String): ActivityResult {
        return ActivityResult.REJECT
    }
    /**
     * Called when the location becomes inactive; restarts the timer.
     */
    override fun onDeactivate(): Boolean {
        getTimer().exited()
        onExit()
        return true
    }

    override fun onActivate(): Boolean {
        return if (firstRun) {
            firstRun = false
            initScript()
            true
        } else super.onActivate()
    }

    private fun onExit() {
        startTimer()
    }

    protected fun startTimer() {
        val defaultRange = 1000L..30000L
        // When MpLogger.rd is set the wait is always 1000; otherwise it is a uniform pick from
        // 1000 to 30000 inclusive.
        var waitRange = if (MpLogger.rd) 1000L..1000L else defaultRange
        // Set before waiting, so the activation after the delay runs initScript and clears the
        // flag.
        firstRun = true
        waitFor(waitRange.random(Random))
    }

    fun restartTimer() {
        startTimer()
    }

    protected fun addLoader() {
        val loader = LoaderActor()
        loader.setFinishOnLoad(true)
        addActivity(LoaderScript(loader))
    }

}
