/*
 * Grandma's timed day: each spawner becomes one candidate script whose depth carries the spawner's
 * weight, and initScript starts the drawn candidate as a child.
 */
package grandma

import app.village.GrandmaKnitScene
import app.village.TimedScript
import location.Location

/** Grandma's day: she waits on her timer, then does what her spawners give, drawn by their weight, and again. */
class GrandmaTimedScript : TimedScript("grandma_timed") {
    private val spawners = listOf(GrandmaKnitScene.GrandmaKnitSpawner())

    override fun initScript() = startChild(drawCandidate())

    override fun createCandidates() = spawners.map { (it.createScript() as Location).also { s -> s.depth = it.getWeight() } }.toTypedArray()
}
