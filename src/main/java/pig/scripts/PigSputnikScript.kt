/*
 * Launches a sputnik flyby across the sky: the script prepares the sprite, hands it a scene to run
 * once launch is ready, and finishes straight away. The scene then places the sprite at a random
 * height and depth on one edge and moves it across with a short timed flight.
 */
package pig.scripts

import actions.ActorCallbackAction
import actions.AddSceneAction
import actions.TimedAction
import actions.FinishAction
import kotlin.math.sin
import kotlin.random.Random
import util.MathUtil
import motion.Direction
import util.FloatRange
import pigcore.PigBaseScript
import chance.WeightedRandom
import script.SceneActions
import geom.Vector3

class PigSputnikScript : PigBaseScript("pig_sputnik") {
    val sputnik: SputnikSprite by lazy {
        SputnikSprite(getVillage())
    }

    override fun doFinish() {
        sputnik.dispose()
    }

    override fun doStart() {
        val scene = SputnikScene()
        add(ActorCallbackAction(sputnik.prepareLaunch {
            sputnik.runScript(scene)
        }))
        add(AddSceneAction(scene))
        finish()
    }

    inner class SputnikScene : SceneActions("sputnik") {
        override fun doStart() {
            sputnik.reset()
            sputnik.setDirection(Direction.random())
            getLandscape().getView().getAirScreen().getContainer().addChild(sputnik)
            var projector = getActor().requireProjector()
            sputnik.setWorldZ(worldZRange.getValue())
            var y = worldYRange.getValue()
            getActor().setWorldY(projector.toWorldY(y, getActor().getWorldZ()))
            // Start X comes from the side given by the random direction, so the flight enters from
            // that edge.
            getActor().setWorldX(getComponent().findStartX(Direction.side(getActor().getDirection())))
            var flight = object : TimedAction(0.2f) {
                override fun selectName(): String {
                    return SputnikSprite.soundNames.random(Random)
                }
            }
            // X follows the direction sign and Y is the sine of a random angle between -2 and 2
            // degrees, so after normalizing the path is nearly level.
            flight.setVector(Vector3(Direction.sign(getActor().getDirection()), sin(MathUtil.toRadians(WeightedRandom.range(-2f, 2.0f))), 0.0f).normalize())
            add(flight)
            add(FinishAction())
        }
    }

    companion object {
        val worldYRange = FloatRange(1150f)
        val worldZRange = FloatRange(8000f)
    }
}
