/*
 * Scripts the dog's side of grandpa's games: fetching a stick, begging for and eating a treat, or
 * waiting idle. Each script is a Location whose doStart queues walks, animations, holds and
 * callbacks, while the stick script queues each round from onQueueEmpty. The shared state lives on
 * the Interaction objects: the dog reads their flags in its holds and sets them in its callbacks,
 * so grandpa's side sees how far the dog has got.
 */
package scene.levels

import interaction.DogSausageInteraction
import interaction.DogStickInteraction
import interaction.DogSugarInteraction
import interaction.Interaction
import location.Location
import motion.Direction
import walk.HoldAction
import walk.loop
import walk.walkTo

/** Where the dog stands for grandpa's game: [distance] from its start, on the side the game faces. */
private fun Interaction.spot(distance: Float) = startX() + Direction.sign(direction()) * distance

/** With flags bit 0 the dog comes in from the stage edge behind it. */
private fun Location.comeIn() {
    // Moves the actor to the edge on the side opposite the one it faces, so its next walk brings
    // it across the stage; other flag bits are ignored here.
    if (flags and 1u != 0u) getActor().worldX = getActor().edgeX(Direction.invert(getActor().direction))
}

/**
 * The dog's part of the stick game, under the activity [name]: it comes to its place across from grandpa, and while
 * the game runs, [MAX_ROUNDS] times at most, it waits for his throw, runs out for the stick, picks it up, brings it
 * back and gives it to him. [levels] is the debug table that started it.
 */
class DogStickFetchScript(flags: UInt, private val interaction: DogStickInteraction, levels: Any, name: String) : Location(name) {
    /**
     * Counts fetched rounds, so the dog stops after MAX_ROUNDS even while the game still runs.
     */
    private var round = 0

    init {
        setFlags(flags)
        setActivity(name)
    }

    override fun doStart() {
        comeIn()
        // With startX 100 and a direction sign of 1, the dog runs to x 300.
        walkTo(interaction.spot(200f), run = true)
    }

    override fun onQueueEmpty() {
        // Once the game ends or the rounds are used up nothing more is queued, so the dog is left
        // with an empty queue.
        if (!interaction.isRunning || round >= MAX_ROUNDS) return
        // Before a throw it holds for up to 60 s and stops early once the stick is thrown or the
        // game stops; the queue then empties again and this check runs anew.
        if (!interaction.isThrown) return addAction(HoldAction(null, 60f) { interaction.isRunning && !interaction.isThrown })
        // The round is counted as soon as the throw is seen, before the fetch is queued.
        round++
        walkTo(interaction.landingX(), run = true)
        playAnim("stick/pick")
        // In queue order this runs after the pick animation, so the stick disappears only once it
        // has been picked up.
        addCallback { interaction.stick.isVisible = false }
        walkTo(interaction.spot(80f), run = true)
        playAnim("stick/give")
        // Clearing isThrown after the give makes the next call wait for a fresh throw; without it
        // the dog would fetch again at once.
        addCallback { interaction.isThrown = false }
    }

    companion object {
        const val MAX_ROUNDS = 3
    }
}

/**
 * The dog's part when grandpa gives it a [treat], under the activity [name]: it comes up to him, begs while the
 * game runs (20 s at most), eats and is glad.
 */
open class DogTreatScript(private val treat: String, private val interaction: Interaction, flags: UInt, name: String, private val eaten: () -> Unit = {}, private val came: () -> Unit = {}) : Location(name) {
    init {
        setFlags(flags)
        setActivity(name)
    }

    // The callbacks mark where in the sequence the flags flip: came runs on arrival at 80 units,
    // before any begging, and eaten runs after the eat animation, before the glad one.
    override fun doStart() {
        comeIn()
        walkTo(interaction.spot(80f))
        addCallback(came)
        loop("$treat/beg", 2)
        addAction(HoldAction("$treat/beg", 20f) { interaction.isRunning })
        playAnim("$treat/eat")
        addCallback(eaten)
        playAnim("$treat/glad")
    }
}

/**
 * Sugar sets hasCome on arrival and isFed after eating.
 */
class DogSugarScript(interaction: DogSugarInteraction, flags: UInt, levels: Any, name: String) :
    DogTreatScript("sugar", interaction, flags, name, { interaction.isFed = true }, { interaction.hasCome = true })

/**
 * Only the eaten hook is passed, so arrival calls the default empty lambda.
 */
class DogSausageScript(interaction: DogSausageInteraction, flags: UInt, levels: Any, name: String) : DogTreatScript("sausage", interaction, flags, name, interaction::eaten)

/** The dog waits where it stands, under the activity [activityName], while grandpa is at it (60 s at most). */
class DogWaitScript(private val activityName: String) : Location(activityName) {
    init {
        setActivity(activityName)
    }

    // Holds the idle pose while grandpa's activity still matches this script's name, so the hold
    // ends as soon as he turns to something else or after 60 s.
    override fun doStart() = addAction(HoldAction("idle/default", 60f) { getVillage().grandpa.activity == activityName })
}

/**
 * The three games' waits are one script under three names; they differ only by the activity name
 * passed in.
 */
typealias DogStickWaitScript = DogWaitScript
typealias DogSugarWaitScript = DogWaitScript
typealias DogSausageWaitScript = DogWaitScript
