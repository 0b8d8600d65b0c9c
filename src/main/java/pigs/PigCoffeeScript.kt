/*
 * Queues the whole coffee break at start; doStep adds nothing, so the script finishes once the
 * queue runs dry.
 */
package pigs

import geom.Vector2
import pig.scripts.Pig
import pig.scripts.PigChangePoseAction
import pigcore.PigBaseScript
import pigcore.PigPose
import kotlin.random.Random

/**
 * The pig has its coffee: it sits down with its cup, sips a few times, puts the cup away and stands up. Bit 0 of
 * the flags: it comes on the stage, at a random place on its side of the road.
 */
class PigCoffeeScript : PigBaseScript("pig_coffee") {
    override fun doStart() {
        val pig = getActor() as Pig
        // The road side is applied before the random placement.
        if (flags and 1u != 0u) {
            pig.enterStage()
            pig.applyLayout()
            pig.placeAtRandom()
        }
        add(PigChangePoseAction(PigPose.SIT))
        addCallback { pig.attachProp(1, 1, "cup", null, 0f, 1f, Vector2(0f)) }
        // nextInt(2, 5) excludes 5, so the pig sips two to four times.
        repeat(Random.nextInt(2, 5)) { playAnimation("coffee/sip") }
        addCallback { pig.detachProp("cup") }
        // The cup is detached before the pig stands.
        add(PigChangePoseAction(PigPose.STAND))
    }
}
