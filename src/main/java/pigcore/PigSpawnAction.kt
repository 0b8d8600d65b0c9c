/*
 * Spawns the pig from a config and runs the config's script within the same owner, ticking and
 * cancelling it along with this action.
 */
package pigcore

import action.Action
import location.Location
import script.ScriptSpawnConfig

/** Brings the pig in where [config] says and runs the config's script; it finishes when that script ends. */
class PigSpawnAction(private val config: ScriptSpawnConfig) : Action() {
    private var script: Location? = null

    override fun onStart() {
        // With an invalid config it finishes without spawning.
        if (!config.isValid()) return finish()
        val pig = getTargetActor()
        pig.worldX = config.getSpawnX()
        pig.direction = config.getSpawnDirection()
        pig.enterStage()
        val next = config.createScript() as Location
        script = next
        // This action ends when the child script does.
        next.whenDone { finish() }
        next.start(owner)
    }

    override fun onTick(dt: Float) {
        // The child gets its ticks only through this action.
        script?.tick(dt)
    }

    override fun cancel() {
        // The child is cancelled first, then the action.
        script?.cancel()
        super.cancel()
    }
}
