/*
 * Sequences repeated sled rides for grandpa while grandma runs a ride script. startActivity ties
 * grandma's walk start to scene events and runs SledRideScript. Each updateAnimation builds a
 * GrandpaSledRide, and when that ride is done, another ride starts if the sequence is still
 * running. When grandma's script is disposed after finishing, the sequence completes. If the
 * sequence is disposed first, grandma is stopped and given a timed script with a fresh timer.
 */
package app.village

import scene.SceneEvent
import grandma.GrandmaTimedScript
import location.Location
import lanes.Lane
import motion.directionOf
import scene.levels.VillageArena
import kotlin.random.Random

class SledRideSequence : Location("ScriptGrandpaGrandmaSledSequence") {

    /**
     * none() means no fixed lane, so each ride picks its backdrop at random.
     */
    var levelId: Lane.Id = Lane.Id.none()
    /**
     * Set only by markRideFinished; when false, onDispose hands grandma a timed script.
     */
    private var rideFinished = false

    init {
        setPriority(4)
        timeScale = 0.4f
    }

    private fun onRideStart(e: SceneEvent) {
        this.getGrandma().startWalk()
    }

    private fun onRideEvent(e: SceneEvent) {
        if (e.isDone && !this.isDone) {
            this.startRide()
        }
    }

    override fun updateAnimation() {
        // Every pass except the one where loopCount is 1 waits 2000 first.
        if (this.loopCount != 1) {
            this.waitFor(2000)
        }

        // Example: with no lane set and nextFloat 0.25, the backdrop is BACKYARD; 0.3 or above
        // gives ROAD, so about 30% of rides use the backyard.
        var backdrop = if (levelId != Lane.Id.none()) {
            levelId
        } else {
            if (Random.nextFloat() < 0.3f) { Lane.Id.BACKYARD } else { Lane.Id.ROAD }
        }
        val grandpaRide = GrandpaSledRide(backdrop, directionOf(this.getVillageArena().getGrandpa().direction))
        grandpaRide.setAssets(assets)
        // Grandma's ride script ends with the ride that carries her, before another ride is asked for.
        grandpaRide.onFinished.add { if (it.isDone) (getGrandma().script as? SledRideScript)?.finish() }
        this.addSceneActivity(grandpaRide, { this.onRideEvent(it) })
    }

    override fun onDispose() {
        if (!rideFinished) {
            this.getGrandma().stopWalk()
            var script = GrandmaTimedScript()
            script.restartTimer()
            this.getGrandma().runScript(script)
        }
        this.disposeScript()
    }

    inner class SledRideScript: Location("sledRide-grandma") {

        override fun onDispose() {
            // Only a script that ended done marks the ride finished; otherwise the sequence's own
            // onDispose restores grandma.
            if (this.isDone) {
                markRideFinished()
            }
        }
    }

    private fun markRideFinished() {
        this.rideFinished = true
        this.complete()
    }

    override fun startActivity() {
        this.addSceneListener { e -> onRideStart(e) }

        this.getGrandma().runScript(SledRideScript())
    }

    private fun getVillageArena() = arena as VillageArena

    fun setLayerId(value: Lane.Id) {
        levelId = value
    }
}
