/*
 * The cow creature, with a flag that raises it to sky height, and a skating scene that swaps every
 * walk animation for a glide.
 */
package cows

import location.Location
import scene.Arena
import village.Creature
import village.setUp
import walk.enterIfFlagged
import walk.loop
import walk.walkTo

/** The cow, a resident of the village. */
class Cow(arena: Arena) : Creature(arena) {
    init {
        // Assets named "cow", at 0.6 scale.
        setUp("cow", 0.6f)
    }

    /** A cow the UFO brings hangs up in its beam until a script brings it down. */
    fun setArrivingFromSky(value: Boolean) {
        // The flag sets its height: SKY_Y when true, ground level 0 when false.
        worldY = if (value) SKY_Y else 0f
    }

    companion object {
        const val SKY_Y = 400f
    }
}

/** The cow figure-skates: it glides to the middle, spins, jumps, and glides off the way it faced (flags bit 0: it comes on the stage first). */
class CowSkateScript : Location("cow_figure_skate") {
    /**
     * Every walk in this scene glides, whatever animation was asked for.
     */
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = "skate/glide"

    override fun doStart() {
        enterIfFlagged()
        val cow = getActor()
        // It glides to x 0, then off the edge it faces after the jump.
        walkTo(0f)
        loop("skate/spin", 2)
        playAnim("skate/jump")
        walkTo(cow.edgeX(cow.direction))
    }
}
