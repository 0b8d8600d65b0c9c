/*
 * Drives a repeating loop for a landscape actor. A delay script waits a random interval, and when
 * it finishes without being cancelled, the listener decides whether to run the subclass's
 * fly-through script or wait again. The fly-through needs three things: a sun elevation below -6,
 * a fly manager that is inactive or blocked, and a random draw under flyRate. A disposed actor
 * stops the loop at its next attempt.
 */
package yaga.scene

import scene.LandscapeComponent
import chance.WeightedRandom
import util.nextInRange
import util.FloatRange
import rs.core.event.EventListener
import scene.levels.VillageArena
import scene.SceneEvent
import script.Script
import util.Timing

abstract class FlyThroughActorBase(arena: VillageArena) : LandscapeComponent(arena) {

    /**
     * One listener instance is attached to every delay script. It ignores cancelled events, so a
     * cancelled wait ends the loop.
     */
    private val scriptListener: EventListener<SceneEvent> = ScriptFinishListener()

    // Runs the actor's own fly-through script.
    abstract fun playScript()

    private fun playFlyLoop() {
        if (this.isDisposed()) {
            return
        }

        // Draws 120000 to 600000 ms and divides by the timing scale. With a scale of 2, the wait
        // becomes 60000 to 300000 ms.
        val delay = WeightedRandom.shared.nextInRange(delayRange) / Timing.instance.scale()
        val script = Script(delay.toLong())
        script.setTarget(landscape.renderer.x)
        script.onFinished.addListener(this.scriptListener)

        this.runScript(script)
    }

    private fun startFlyLoop() {
        val arena = this.getContext().getModel()
        val flyManager = arena.state.flyManager
        val skipWarp = !flyManager.isActive() || flyManager.isBlocked()

        if (this.sunElevation() < -6.0 && skipWarp &&
            WeightedRandom.shared.nextFloat() < this.flyRate())
        {
            // Defers the subclass script until the actor is in the scene. runSubclassScript
            // ignores the actor argument it receives.
            this.whenInScene(::runSubclassScript)
        } else {
            this.playFlyLoop()
        }
    }

    private fun runSubclassScript(actor: LandscapeComponent) {
        this.playScript()
    }

    /**
     * Gives the chance per attempt. At an elevation of -10, a boosted actor gets 0.1 and an
     * unboosted one gets 0.01.
     */
    fun flyRate(): Float {
        if (this.sunElevation() <= 1.0 && this.sunElevation() > -6.0) {
            return 1f
        } else if (this.isBoosted()) {
            return 0.1f
        } else {
            return 0.01f
        }
    }

    abstract fun getGlowNames(): Array<String>

    fun restartFly() {
        if (this.isDisposed()) {
            return
        }

        this.playFlyLoop()
    }

    protected override fun doScriptFinish(script: SceneEvent) {
        if (script.cancelled) {
            return
        }

        this.playFlyLoop()
    }

    override fun onSetup() {
        super.onSetup()
        this.setGlowSlots(this.getGlowNames())
    }

    private inner class ScriptFinishListener : EventListener<SceneEvent>() {

        override fun onEvent(value: SceneEvent) {
            if (value.cancelled) {
                return
            }

            this@FlyThroughActorBase.startFlyLoop()
        }
    }

    companion object {

        // Pause between fly-through attempts, in milliseconds.
        private val delayRange = FloatRange(
            2 * 60 * 1000L,
            10 * 60 * 1000L)

    }
}
