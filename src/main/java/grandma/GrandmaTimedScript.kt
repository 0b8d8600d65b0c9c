package grandma

import app.village.GrandmaKnitScene
import chance.WeightedRandom
import location.Location
import rs.core.MpLogger

/** Grandma's day: she waits 1 to 30 s (1 s in a debug build), then does what her spawners draw, and again. */
class GrandmaTimedScript : Location("grandma_timed") {
    private val spawners = listOf(GrandmaKnitScene.GrandmaKnitSpawner())

    fun restartTimer() {
        addDelay(if (MpLogger.rd) 1000L else WeightedRandom.nextLong(1000L, 30001L))
        addCallback { addAction(WeightedRandom(spawners.map { it.getWeight() to it }.toTypedArray()).pick().createScript() as Location) }
    }

    override fun onQueueEmpty() = restartTimer()
}
