/*
 * Defines the mouse's factory and its one scene, in which a mouse comes out of one backyard hole
 * and runs into another.
 */
package mice

import lanes.Lane
import location.Location
import scene.levels.VillageArena
import village.CreatureFactory
import village.Critter
import walk.onStage
import walk.walkTo

/** The village's mice, by the holes along the backyard. */
class MouseFactory(arena: VillageArena) : CreatureFactory(arena, "mouse", Lane.Id.BACKYARD, "run", "look_around") {
    fun holes() = HOLES

    companion object {
        /**
         * World x of each hole, in ascending order.
         */
        val HOLES = listOf(-560f, -220f, 130f, 470f)
    }
}

/** A mouse comes out of one of the [holes], looks around, runs to another and goes in. */
class MouseRunScript(private val holes: List<Float>) : Location("mouse_run") {
    /**
     * Every walk the scene asks for plays as the critter's move animation.
     */
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = (getActor() as Critter).move

    override fun doStart() {
        onStage()
        val mouse = getActor() as Critter
        // Shuffling and taking the first two always gives two different holes; the list needs at
        // least two.
        val (from, to) = holes.shuffled()
        // The mouse is placed at its hole before it comes out.
        mouse.worldX = from
        playAnim("hole/out")
        playAnim(mouse.pause)
        walkTo(to, run = true)
        playAnim("hole/in")
        addCallback { mouse.leave() }
    }
}
