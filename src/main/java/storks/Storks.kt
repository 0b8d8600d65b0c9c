/*
 * Builds the stork family on the house's roof and the scenes its members play. StorkFamily makes
 * the nest, the parent and the chick at once, but adds a stork to the arena's residents only when
 * that stork is first asked for. flyIn puts a stork at the view's edge behind it, at the nest's
 * height, and returns both ends of its flight. StorkFlightScript and StorkArrivalScript fly
 * between those ends, while StorkChickScript keeps the chick on the nest as long as the parent's
 * flight runs.
 */
package storks

import geom.Vector2
import location.Location
import motion.Direction
import scene.LandscapeComponent
import scene.levels.VillageArena
import village.Creature
import village.setUp
import walk.HoldAction
import walk.loop
import walk.onStage
import walk.walkTo

/** The storks on the house's roof: their nest, a parent that flies to and fro, and a chick in the nest. */
class StorkFamily(private val arena: VillageArena) {
    private val nest = Nest(arena)
    private val adult = stork("stork")
    private val chick = stork("stork_chick")

    private fun stork(kind: String) = Creature(arena).also { it.setUp(kind, 0.4f, "stork") }

    fun nest() = nest

    /** The storks live in the village (the clock ticks them) once they are called on. */
    fun adult() = adult.also(::enlist)

    fun chick() = chick.also(::enlist)

    private fun enlist(stork: Creature) {
        // The membership check keeps repeated calls from adding the same stork twice.
        if (stork !in arena.residents) arena.residents.add(stork)
    }

    class Nest(arena: VillageArena) : LandscapeComponent(arena) {
        init {
            setUp("stork_nest", 0.4f, "stork")
            // The nest sits at the home node's x and at the fixed roof height.
            worldX = arena.pathGraph.getNode(Location.HOME_NODE).getPosition().x
            worldY = HEIGHT
        }

        /** The nest shows on the roof. */
        fun start() {
            addToScene()
            isVisible = true
            playAnimation(0, "nest", loop = true)
        }
    }

    companion object {
        const val HEIGHT = 280f
    }
}

/** A stork flies (its walk is the flight) at [y] from the view's edge behind it; these are the ends of its way. */
private fun Location.flyIn(y: Float): Pair<Float, Float> {
    onStage()
    val stork = getActor()
    val view = stork.visibleRange()
    // Facing left, the stork starts at view.max and ends at view.min; facing right, it is the
    // reverse.
    val ends = if (stork.direction == Direction.LEFT) view.max to view.min else view.min to view.max
    stork.worldX = ends.first
    stork.worldY = y
    return ends
}

/** The parent flies in to the nest, lands, feeds the chick twice and flies off the way it faced. */
class StorkFlightScript(private val family: StorkFamily) : Location("stork_flight") {
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = "fly"

    override fun doStart() {
        // Only the far end is kept, because flyIn has already placed the stork at the near end.
        val far = flyIn(StorkFamily.HEIGHT).second
        walkTo(family.nest().worldX)
        playAnim("land")
        loop("feed", 2)
        playAnim("take_off")
        walkTo(far)
    }
}

/** The chick sits in the nest begging while its parent is on its flight (60 s at most), then sleeps. */
class StorkChickScript(private val family: StorkFamily) : Location("stork_chick") {
    override fun doStart() {
        onStage()
        val chick = getActor()
        chick.worldX = family.nest().worldX
        chick.worldY = family.nest().worldY
        // Calling adult() here also enlists the parent. Begging stops once the parent runs no
        // StorkFlightScript, or after 60 s.
        addAction(HoldAction("beg", 60f) { family.adult().script is StorkFlightScript })
        playAnim("sleep")
    }
}

/** A stork flies across the village; [withBaby], it carries a baby to the house's door, sets it down and flies on. */
class StorkArrivalScript(private val withBaby: Boolean) : Location("stork_arrival") {
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = "fly"

    override fun doStart() {
        val far = flyIn(StorkFamily.HEIGHT).second
        if (withBaby) {
            getActor().attachProp(1, 1, "baby", null, 0f, 1f, Vector2(0f))
            walkTo(getPathGraph().getNode(Location.HOME_NODE).getPosition().x)
            playAnim("baby/set_down")
            // As a callback this runs after baby/set_down, so the baby is let go only once it has
            // been set down.
            addCallback { getActor().detachProp("baby") }
        }
        walkTo(far)
    }
}
