/*
 * Holds a scene's starting setup: a node index (-1 until set), a facing, a loop flag, a target
 * point and a layer. setX and setY each replace target with a new vector that keeps the other
 * coordinate, or 0 when no target has been set yet.
 */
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

    var layer = 0
        private set

    /** The start node, where his pose begins. */
    fun setPoseIndex(value: Int) {
        startIndex = value
    }

    fun setX(value: Float) {
        // With no target, setX(5) gives (5, 0), and a later setY(3) gives (5, 3).
        target = Vector2(value, target?.y ?: 0f)
    }

    fun setY(value: Float) {
        target = Vector2(target?.x ?: 0f, value)
    }

    fun setLayer(value: Int) {
        layer = value
    }
}
