/*
 * Moves the actor a set distance along its facing, with animations taken from the folder named by
 * way.
 */
package motion

import location.Location
import walk.enterIfFlagged
import walk.walkTo

/** He goes the set distance on the way he faces in [way], running unless it is the walk (flags bit 0: he comes on the stage first). */
class GaitScript(private val way: String) : Location(way) {
    private var distance = 400f

    fun setDistance(value: Float) {
        distance = value
    }

    /**
     * way serves both as the scene id and as the animation folder, for example walk/default.
     */
    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = "$way/default"

    override fun doStart() {
        enterIfFlagged()
        // At x 100 facing left (sign -1) with distance 400, the target is -300.
        walkTo(getActor().worldX + getActor().directionSign * distance, run = way != "walk")
    }
}
