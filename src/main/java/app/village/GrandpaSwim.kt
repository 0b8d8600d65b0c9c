/*
 * An ActivityScene for the river swim: it opens with a splash, adds a ripple and a swim animation
 * each round, and removes every splash prop at cleanup.
 */
package app.village

import lanes.Lane
import location.ActivityScene
import motion.Direction
import scene.LandscapeComponent

/**
 * A swim in the river by the meadow, on warm summer days: he jumps in with a splash, swims a few strokes, each
 * rippling the water where he is, and climbs out; the splashes go with him.
 */
open class GrandpaSwim(id: String = "grandpa_swim") : ActivityScene(id, "swim") {
    /**
     * Every splash prop placed during the swim, so that cleanup can remove all of them.
     */
    private val splashes = ArrayList<LandscapeComponent>()

    override fun place() = spot(-150f, Lane.Id.MEADOW)

    override fun facing() = Direction.RIGHT

    /**
     * All three must hold: summer, daytime, and at least WARM degrees Celsius.
     */
    override fun isPickingSeason() = getSeasonId() == "summer" && getEnvironment().isDaytime() && getEnvironment().temperature.celsius >= WARM

    override fun opening() {
        super.opening()
        // The splash is queued after whatever super.opening() queued, so it lands where he is when
        // the queue reaches it.
        addCallback { splash(WaterSplashActor(getVillage())) }
    }

    override fun round(i: Int) {
        // One ripple per round, placed at his position at that moment.
        addCallback { splash(WaterPluhActor(getVillage())) }
        playAnim("swim/default")
    }

    override fun cleanup() {
        super.cleanup()
        // Props that no longer have a parent are skipped.
        splashes.forEach { it.parent?.removeChild(it) }
    }

    private fun splash(prop: LandscapeComponent) {
        // The prop is loaded before it is placed and added to the scene.
        prop.load()
        prop.worldX = getActor().worldX
        // Offset one unit in z from him.
        prop.worldZ = getActor().worldZ + 1f
        prop.addToScene()
        splashes.add(prop)
    }

    companion object {
        private const val WARM = 20f
    }
}
