/*
 * Grandpa's chores, each an ActivityScene that fills in its hooks: how many rounds, the spot on a
 * lane, the facing and what one round queues. Rounds queue their main animation first; sounds and
 * log lines follow as callbacks, and the snowman's build goes into closing ahead of the base
 * closing.
 */
package grandfather

import app.village.FishingParams
import lanes.Lane
import location.ActivityScene
import motion.Direction
import rs.core.p
import kotlin.random.Random

/** He paints at his easel: kind 0 the summer view, 1 grandma's portrait (she sits on the bench), 2 the winter view. */
class GrandpaArtistScript(private val kind: Int) : ActivityScene("grandpa_artist", FOLDERS[kind]) {
    override val rounds = 4

    /**
     * The portrait is painted on the lane above the road at x 150, near grandma's bench. The two
     * views are painted in the backyard at x 350.
     */
    override fun place() = if (kind == PORTRAIT) spot(PORTRAIT_X, Lane.Id.ABOVE_ROAD) else spot(350f, Lane.Id.BACKYARD)

    override fun facing() = if (kind == PORTRAIT) Direction.LEFT else Direction.RIGHT

    /**
     * The folder is FOLDERS[kind], fixed at construction, so kind 2 plays "artist/winter/paint". A
     * kind outside 0..2 throws when the array is indexed.
     */
    override fun round(i: Int) = playAnim("$folder/paint")

    /**
     * GrandmaMonaScript checks this to decide whether she keeps posing.
     */
    fun isPortrait() = kind == PORTRAIT

    companion object {
        const val PORTRAIT = 1
        private const val PORTRAIT_X = 150f
        private val FOLDERS = arrayOf("artist", "artist/portrait", "artist/winter")
    }
}

/** He chops firewood at the woodpile by the house, a log a round. */
class GrandpaAxeScript : ActivityScene("grandpa_axe", "axe") {
    override val rounds = 5

    override fun place() = spot(-250f, Lane.Id.BACKYARD)

    override fun round(i: Int) {
        playAnim("axe/chop")
        // The chop sound is queued as a callback behind the chop animation rather than played
        // while the round is built.
        addCallback { getSoundPlayer().play("village/axe_chop") }
    }
}

/** He feeds the ducks at the pond. */
class GrandpaDuckScript : ActivityScene("grandpa_duck", "duck") {
    override fun place() = spot(350f, Lane.Id.MEADOW)

    override fun round(i: Int) = playAnim("duck/feed")
}

/** Summer fishing at the river: each round he waits for a bite, which comes one time in three, and pulls. */
class GrandpaFishingScript : ActivityScene("grandpa_fishing", "fishing") {
    override val rounds = 4

    override fun place() = spot(-350f, Lane.Id.MEADOW)

    override fun facing() = Direction.LEFT

    override fun round(i: Int) {
        playAnim("fishing/wait")
        // nextFloat is in [0, 1), so a value below 1/3 is a bite. For example, 0.5 plays the empty
        // pull and ends the round, while 0.2 goes on to the catch.
        if (Random.nextFloat() >= BITE) return playAnim("fishing/pull_empty")
        playAnim("fishing/catch")
        // The fish name is drawn when the callback runs, not when the round is queued.
        addCallback { p("grandpa caught a ${FishingParams.getFishNames().random()}") }
    }

    companion object {
        private const val BITE = 1f / 3f
    }
}

/** He rolls the snowman's three balls and builds it on the lawn before the road. */
class GrandpaSnowmanScript : ActivityScene("grandpa_snowman", "snowman") {
    override fun place() = spot(100f, Lane.Id.ABOVE_ROAD)

    override fun round(i: Int) = playAnim("snowman/roll")

    /**
     * The build animation is queued before super.closing, so it plays ahead of whatever the base
     * closing adds.
     */
    override fun closing() {
        playAnim("snowman/build")
        super.closing()
    }
}

/** He digs the garden bed, a spit a round, stepping along it. */
class GrandpaSpadeScript : ActivityScene("grandpa_spade", "spade") {
    override val rounds = 4

    override fun place() = spot(450f, Lane.Id.BACKYARD)

    override fun facing() = Direction.LEFT

    override fun round(i: Int) {
        playAnim("spade/dig")
        // This is queued after each dig, one per round.
        addAction(MoveAction())
    }
}
