/*
 * Holds a scene's draw settings for subclasses to fill: a weight (1 by default, handed out as a
 * Float), a position x, a range and an exclusive flag, with createScript left to each subclass.
 */
package script

import scene.SceneEvent

/** How a day spawns a scene: its weight in the draw, where it happens (x and range) and whether it runs alone. */
abstract class ScriptDescriptor {
    private var weight = 1
    var positionX = 0f
        private set
    var range = 0f
        private set
    var isExclusive = false
        private set

    fun setWeight(value: Int) {
        weight = value
    }

    fun getWeight() = weight.toFloat()

    fun setPositionX(value: Float) {
        positionX = value
    }

    fun setRange(value: Float) {
        range = value
    }

    fun setExclusive(value: Boolean) {
        isExclusive = value
    }

    abstract fun createScript(): SceneEvent
}
