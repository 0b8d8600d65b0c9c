/*
 * Scripts an animal's scenes on its Location queue: doStart queues the opening actions, and
 * onQueueEmpty refills the queue one round at a time for as long as rounds lasts.
 */
package walk

import action.Step
import location.Location
import kotlin.random.Random

/**
 * An animal's walk about the village: each round it walks to a random x of its range and idles there a few seconds,
 * [rounds] rounds, on and on when negative (its day). Steps added to it take the place of the rounds. Out of a UFO,
 * it first comes down its beam to the ground.
 */
open class WanderScript(id: String = "wander", private var rounds: Int = 2) : Location(id) {
    private var fromUfo = false
    private val added = ArrayList<Step>()

    fun setFromUfo(value: Boolean) {
        fromUfo = value
    }

    fun exitUfo() = setFromUfo(true)

    fun add(step: Step) {
        // Zeroing rounds makes onQueueEmpty return at once, so the added steps replace the random
        // rounds.
        rounds = 0
        added.add(step)
    }

    override fun doStart() {
        onStage()
        if (fromUfo) {
            playAnim("ufo/exit")
            // Queued after the exit animation, so the creature is set on the ground only once that
            // animation has played.
            addCallback { getActor().worldY = 0f }
        }
        added.forEach { addAction(it) }
    }

    override fun onQueueEmpty() {
        if (rounds == 0) return
        // A negative count never reaches zero, so the rounds go on. nextInt(2, 5) gives 2 to 4
        // idle loops.
        rounds--
        walkTo(getActor().walkRange().random())
        loop("idle/default", Random.nextInt(2, 5))
    }
}

/** An animal's test: it comes on the stage, walks 200 on and runs back, and idles. */
class TestScript : Location("test") {
    override fun doStart() {
        onStage()
        // Both targets are read now, while queueing, so the second walk brings him back to the x
        // he started at.
        walkTo(getActor().worldX + 200f)
        walkTo(getActor().worldX, run = true)
        loop("idle/default", 2)
    }
}

/** The animal dives into the snow, goes under it across the view to the mirror of where it dived, and comes out. */
class UnderSnowScript : Location("under_snow") {
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = "snow/under"

    override fun doStart() {
        playAnim("snow/dive")
        // The target is the mirror across x = 0, read at queueing time: from x 150 he surfaces at
        // -150.
        walkTo(-getActor().worldX)
        playAnim("snow/out")
    }
}
