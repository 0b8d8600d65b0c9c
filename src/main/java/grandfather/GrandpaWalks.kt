/*
 * Grandpa's walking scenes, plain Locations that queue turns, walks and animations in doStart. The
 * pig chase also starts the pig on its own ad hoc Location, so both run the same way: the pig to x
 * ±1000, grandpa only to ±600. The UFO scene's exitUfo is called from outside; its doStart only
 * queues the walk home.
 */
package grandfather

import app.village.GrandpaBench
import app.village.GrandpaCoffeeScript
import app.village.GrandpaMowScene
import app.village.GrandpaShamanScene
import app.village.GrandpaSunbathe
import app.village.GrandpaSwim
import app.village.GrandpaUnwrapGiftScene
import app.village.GrandpaWellScript
import app.village.GrandpaWinterFishingScene
import app.village.GrandpaWorkoutScene
import app.village.IceSkatingLocation
import app.village.PullUpsScreen
import app.village.GrandpaActor
import chance.WeightedRandom
import geom.Vector2
import location.Location
import location.TurnAction
import motion.Direction
import newyear.Present
import rs.core.MpLogger
import walk.ScriptWalkTo

/** He walks to and fro before the house, turning at each end. */
class GrandpaTurnsScript : Location("grandpa_turns") {
    override fun doStart() {
        startScene()
        // Clamping to -400..100 keeps the far end, from + 300, between -100 and 400.
        val from = getActor().worldX.coerceIn(-400f, 100f)
        // Even legs turn right and walk to from + 300, and odd legs turn left and walk back. For
        // example, worldX 250 clamps to 100 and gives 400, 100, 400, 100, ending at the clamped
        // start.
        repeat(4) { i ->
            val to = if (i % 2 == 0) from + 300f else from
            addAction(TurnAction(if (i % 2 == 0) Direction.RIGHT else Direction.LEFT))
            addAction(ScriptWalkTo(Vector2(to, getActor().worldZ)))
        }
    }
}

/** He comes down out of the UFO's beam (exitUfo), dizzy, and walks home. */
class GrandpaUfoScript : Location("grandpa_ufo") {
    fun exitUfo() {
        addAction(EnterAction())
        playAnim("ufo/exit")
        playAnim("ufo/dizzy")
    }

    override fun doStart() = addAction(createReturnAction())
}

/** He chases the pig: it runs off out of the village, he runs after it, gives up tired at the edge and walks home. */
class GrandpaPigChaseScript : Location("grandpa_pig_chase") {
    override fun doStart() {
        startScene()
        val grandpa = getActor()
        // This sign picks the side for both runners, so the pig appears ahead of grandpa and both
        // flee the same way.
        val sign = grandpa.directionSign
        val pig = getVillage().pig
        pig.enterStage()
        // The pig starts 150 ahead of grandpa on his lane.
        pig.setWorldPositionXZ(Vector2(grandpa.worldX + sign * 150f, grandpa.worldZ))
        pig.perform(object : Location("pig_flees") {
            override fun doStart() = addAction(dash(sign * 1000f))
        })
        // dash takes an absolute x, not an offset, so grandpa stops at ±600, well short of the
        // pig's ±1000.
        addAction(dash(sign * 600f))
        playAnim("chase/tired")
        // The gait goes back to walk after the running dash, for the walk home.
        addCallback { grandpa.gaitName = "walk" }
        addAction(createReturnAction())
    }

    /**
     * Each dash keeps the actor's current z, read when the dash is built.
     */
    private fun dash(x: Float) = ScriptWalkTo(Vector2(x, getActor().worldZ)).also { it.setRunning(true) }
}
