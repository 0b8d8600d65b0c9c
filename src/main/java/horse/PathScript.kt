/*
 * Turns the horse left if it stands right of x 0, otherwise right, then queues a walk. isWaiting
 * is true whenever the current script is not that walk.
 */
package horse

import location.Location
import motion.Direction
import walk.ScriptWalkTo

/** The horse's way along its lane: it plays what its sub scripts play (standing idle), then walks to the farther edge. */
class PathScript : Location("horse_path") {
    override fun doStart() {
        getActor().direction = if (getActor().worldX > 0f) Direction.LEFT else Direction.RIGHT
        addAction(ScriptWalkTo())
    }

    /** Standing, not on its way. */
    fun isWaiting() = getCurrentScriptClass() != ScriptWalkTo::class
}
