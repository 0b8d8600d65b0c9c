/*
 * Queues the visitor's walk through the village: an optional placement at an edge, a walk to the
 * middle with a greeting, then a walk on and out.
 */
package newyear

import location.Location
import motion.Direction
import walk.ExitAction
import walk.ScriptWalkTo

/**
 * The New Year's visitor walks along the road through the village: from the middle of the view he greets the house,
 * then walks on out of the village. Entering, he comes in from the edge behind him; else he walks on from where he
 * stands, greeting only if the middle is still ahead. Bit 0 of the flags: he comes on the stage.
 */
class MorozWalkScript : Location("moroz_walk") {
    private var entering = false

    fun setEntering(value: Boolean) {
        entering = value
    }

    override fun doStart() {
        val visitor = getActor()
        if (flags and 1u != 0u) visitor.enterStage()
        if (entering) {
            visitor.setLayerId(lanes.Lane.Id.ROAD)
            visitor.direction = Direction.random()
            // Placing him at the edge behind his facing means his first walk heads into the view.
            visitor.worldX = visitor.edgeX(Direction.opposite(visitor.direction))
        }
        val middle = visitor.visibleRange().center()
        // The greeting comes only if the middle is ahead: at x -900 facing right, (0 + 900) * 1 >
        // 0 and he greets, while at x 200 the product is -200 and he does not; standing exactly at
        // the middle gives 0, so no greeting.
        if ((middle - visitor.worldX) * visitor.directionSign > 0f) {
            addAction(ScriptWalkTo(middle))
            playAnim("greet")
        }
        // With no target given he walks on, and then leaves.
        addAction(ScriptWalkTo())
        addAction(ExitAction())
    }
}
