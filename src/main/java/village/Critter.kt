/*
 * Makes the village's small animals and walks them across. A CreatureFactory holds what one kind
 * is like. Each Critter is set up from its factory and adopted as it is built: it goes on the
 * factory's lane, faces a random way at the view's edge behind it, and joins the residents.
 * CrossingScript then walks it to a random spot, pauses, and walks it out the far side, and leave
 * takes it off the stage and out of the residents.
 */
package village

import lanes.Lane
import location.Location
import motion.Direction
import scene.LandscapeComponent
import scene.levels.VillageArena
import walk.loop
import walk.onStage
import walk.walkTo
import kotlin.random.Random

/**
 * Where the village's small animals of a [kind] come from, and what they are like: their lane, how they [move], what
 * they do when they stop ([pause]) and how high they go ([height]). Each new one faces a random way just out of the
 * view behind it, and lives in the village (the clock ticks it) until it leaves.
 */
open class CreatureFactory(val arena: VillageArena, val kind: String, private val lane: Lane.Id, val move: String, val pause: String, val height: Float = 0f) {
    fun adopt(critter: Critter) {
        critter.setLayerId(lane)
        critter.direction = Direction.random()
        // Facing left, it starts at the right edge (max); facing right, at the left edge (min).
        critter.worldX = critter.visibleRange().let { if (critter.direction == Direction.LEFT) it.max else it.min }
        arena.residents.add(critter)
    }
}

/** Sets it up as a [kind]: its name, its skeleton from [folder], at [scale]. */
fun LandscapeComponent.setUp(kind: String, scale: Float, folder: String = kind) {
    name = kind
    this.folder = folder
    skinFolder = folder
    skeletons = arrayOf("$kind.skel")
    this.scale = scale
}

/** A small animal of its factory's kind. */
open class Critter(val factory: CreatureFactory) : Creature(factory.arena) {
    open val move: String
        get() = factory.move
    open val pause: String
        get() = factory.pause

    init {
        setUp(factory.kind, 0.3f)
        // Adopting in init means every critter is placed and enlisted as soon as it is built.
        factory.adopt(this)
    }

    /** It is gone from the stage and the village. */
    fun leave() {
        parent?.removeChild(this)
        factory.arena.residents.remove(this)
    }
}

/**
 * A small animal's crossing: from where it is, it goes in its way of moving to a random spot in view, stops there a
 * few times over (a flier lands for it), and goes on out of the view the way it faced.
 */
class CrossingScript : Location("crossing") {
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = (getActor() as Critter).move

    override fun doStart() {
        onStage()
        val critter = getActor() as Critter
        val view = critter.visibleRange()
        val height = critter.factory.height
        critter.worldY = height
        // The view is read once at the start, so both targets come from the same range.
        walkTo(view.random())
        // Callbacks run between the queued steps, so it is grounded for the pauses and lifted
        // again afterwards; with a height of 0 both changes do nothing.
        addCallback { critter.worldY = 0f }
        // The upper bound of nextInt is exclusive, so there are two or three pauses.
        loop(critter.pause, Random.nextInt(2, 4))
        addCallback { critter.worldY = height }
        // It leaves ahead of itself, on the side opposite the one where adopt placed it.
        walkTo(if (critter.direction == Direction.LEFT) view.min else view.max)
        addCallback { critter.leave() }
    }
}
