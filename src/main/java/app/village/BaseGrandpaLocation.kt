/*
 * Base for winter-flagged grandpa locations, giving access to the village arena's path layout and
 * a camera setup routine.
 */
package app.village

import walk.ScriptWalkTo
import geom.Vector2
import location.Location
import scene.levels.PathGraph

abstract class BaseGrandpaLocation(id:String): Location(id) {

    init {
        winterLevel = true
    }

    val layout: PathGraph
        get() = villageArena().assets.layout

    /**
     * Puts root at x 0 on the layout's bottom edge, then queues a walk to 200 and an instant
     * flipped walk to -200.
     */
    protected fun placeCamera() {
        root.setWorldPositionXZ(Vector2(0f, layout.bottomY()))
        addActivity(ScriptWalkTo(200f))
        val cameraScript = ScriptWalkTo(-200f)
        cameraScript.setFlipped(true)
        cameraScript.setInstant(true)
        addActivity(cameraScript)
    }

}
