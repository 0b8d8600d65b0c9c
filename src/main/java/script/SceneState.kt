package script

import geom.Vector2
import scene.SceneEvent
import scene.levels.PathGraph

/** Where a scene starts: the path node, an offset from it, and the direction he faces there. */
abstract class SceneState {
    var startIndex = -1
    var direction = 0
    var isLoop = false
    var target: Vector2? = null
    val bones = PathGraph.nodes
    abstract val owner: SceneEvent
}
