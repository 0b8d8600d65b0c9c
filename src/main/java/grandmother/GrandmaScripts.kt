/*
 * Grandma's scenes. Most are ActivityScenes that give a spot, a facing and each round's animation;
 * a few are plain Locations that queue their own actions. State set up in opening through
 * callbacks (costume, walk animation, watering can) is undone in closing or doFinish. The portrait
 * scene checks grandpa's script each time its queue empties.
 */
package grandmother

import app.village.GrandpaSwim
import bench.BenchController
import chance.WeightedRandom
import geom.Vector2
import grandfather.GrandpaArtistScript
import lanes.Lane
import location.ActivityScene
import location.Location
import motion.Direction
import walk.ScriptWalkTo
import world.CharacterId

/**
 * Her seat x comes from BenchController's seat map on its lane. getValue throws if the map has no
 * GRANDMA entry.
 */
private fun seat() = ActivityScene.spot(BenchController.getSeatPositions().getValue(CharacterId.GRANDMA).toFloat(), BenchController.LANE)

/** She drinks her tea on her seat of the bench, sip by sip. */
class GrandmaCupScript : ActivityScene("grandma_cup", "cup") {
    override fun place() = seat()

    override fun facing() = Direction.RIGHT

    // The weights total 2.2, so blowing comes up about 9% of the time and drinking or default
    // about 45% each.
    override fun round(i: Int) = playAnim(WeightedRandom(arrayOf(1f to "cup/drink", 1f to "cup/default", 0.2f to "cup/blow")).pick())
}

/** She skates on the frozen pond in her skater's dress: glides across and back, spinning at each end. */
class GrandmaFigureSkateScript : ActivityScene("grandma_figure_skate", "skate") {
    override fun place() = spot(-200f, Lane.Id.MEADOW)

    /**
     * The costume and glide walk are set by a callback queued before the base opening, so they are
     * in place before anything the base queues.
     */
    override fun opening() {
        addCallback {
            getActor().setCostume("skater")
            activityWalk = "skate/glide"
        }
        super.opening()
    }

    override fun round(i: Int) {
        // Even rounds glide to x 100 and odd rounds glide back to -200, each followed by a spin.
        addAction(ScriptWalkTo(spot(if (i % 2 == 0) 100f else -200f, Lane.Id.MEADOW)))
        playAnim("skate/spin")
    }

    /**
     * Takes off the skater costume that opening put on.
     */
    override fun doFinish() = getActor().setCostume(null)
}

/** She sits on the bench for her portrait and poses while grandpa paints her (two minutes at most). */
class GrandmaMonaScript : Location("grandma_mona") {
    /**
     * Stays true until the end animation has been queued once.
     */
    private var posing = true

    override fun doStart() {
        setupBench()
        playAnim("mona/start")
    }

    /**
     * Called each time her queue runs dry. She poses again while grandpa is painting the portrait
     * and elapsedTime is under 120; after that, posing makes sure "mona/end" is queued only once.
     */
    override fun onQueueEmpty() {
        val painted = (getGrandpa().script as? GrandpaArtistScript)?.isPortrait() == true
        if (painted && elapsedTime < 120f) return playAnim("mona/pose")
        if (posing) playAnim("mona/end")
        posing = false
    }
}

/** Her skating: after the delay she puts on her skates, plays what was added, and takes them off. */
class GrandmaSkateSequenceScript : Location("grandma_skate_sequence") {
    private val parts = ArrayList<Location>()

    /**
     * Milliseconds are turned into the Float overload's seconds, e.g. 1500 becomes 1.5.
     */
    fun setDelay(ms: Long) = setDelay(ms / 1000f)

    fun add(script: Location) = parts.add(script)

    override fun doStart() {
        playAnim("skate/put_on")
        // The parts run in the order they were added, between putting the skates on and taking
        // them off.
        parts.forEach { addAction(it) }
        playAnim("skate/take_off")
    }
}

/** She skis along the field below the road, from one end to the other. */
class GrandmaSkiScript : ActivityScene("grandma_ski", "ski") {
    /**
     * A single round is one crossing, from -450 to 450.
     */
    override val rounds = 1

    override fun place() = spot(-450f, Lane.Id.BELOW_ROAD)

    override fun facing() = Direction.RIGHT

    override fun opening() {
        // Unlike the skating scene, here the walk animation is set after the base opening has been
        // queued.
        super.opening()
        addCallback { activityWalk = "ski/walk" }
    }

    override fun round(i: Int) = addAction(ScriptWalkTo(spot(450f, Lane.Id.BELOW_ROAD)))
}

/** Her swim is grandpa's, in her own skeleton. */
class GrandmaSwimScript : GrandpaSwim("grandma_swim")

/** She plays one animation of each of her scenes, where she stands. */
class GrandmaTestScript : Location("grandma_test") {
    /**
     * No spot is given, so each animation plays in turn wherever she is.
     */
    override fun doStart() = listOf("bench/knitting/default", "cup/drink", "yoga/tree", "watering/default", "milk/default").forEach { playAnim(it) }
}

/** She waters the garden bed with her watering can, stepping along it. */
class GrandmaWateringScript : ActivityScene("grandma_watering", "watering") {
    override fun place() = spot(350f, Lane.Id.BACKYARD)

    override fun facing() = Direction.RIGHT

    override fun opening() {
        // The can is attached before the base opening and removed after the base closing, so she
        // holds it through every round.
        addCallback { getActor().attachProp(1, 1, CAN, null, 0f, 1f, Vector2(0f)) }
        super.opening()
    }

    override fun round(i: Int) {
        playAnim("watering/default")
        addAction(MoveAction())
    }

    override fun closing() {
        super.closing()
        addCallback { getActor().detachProp(CAN) }
    }

    companion object {
        private const val CAN = "watering_can"
    }
}

/** Her yoga in the backyard: a pose drawn each round. */
class GrandmaYogaScript : ActivityScene("grandma_yoga", "yoga") {
    override val rounds = 4

    override fun place() = spot(-100f, Lane.Id.BACKYARD)

    /**
     * The three poses are equally likely, a third each.
     */
    override fun round(i: Int) = playAnim(WeightedRandom(arrayOf(1f to "yoga/tree", 1f to "yoga/lotus", 1f to "yoga/warrior")).pick())
}

/** She milks the cow on the meadow. */
class GrandmaMilkScript : ActivityScene("grandma_milk", "milk") {
    override val rounds = 4

    override fun place() = spot(-300f, Lane.Id.MEADOW)
}
