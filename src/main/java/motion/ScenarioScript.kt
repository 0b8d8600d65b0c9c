/*
 * Delegates the whole content of a scene to a Body and takes its id from it.
 */
package motion

import location.Location
import walk.enterIfFlagged

/** A scene its [body] tells: the body's rules set the actor up and queue what he does (flags bit 0: he comes on the stage first). */
class ScenarioScript(private val body: Body) : Location(body.id) {
    /** A scenario's rules. */
    abstract class Body(val id: String) {
        abstract fun play(scene: ScenarioScript)
    }

    override fun doStart() {
        // The actor enters first, so the body's rules act on an actor already on the stage.
        enterIfFlagged()
        body.play(this)
    }
}
