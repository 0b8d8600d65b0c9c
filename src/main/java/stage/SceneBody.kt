/*
 * Holds a scene's mode, duration, layer and active flag, which change only through their setters,
 * and ties them to the SceneEvent that owns them.
 */
package stage

import scene.SceneEvent

/** A scene's frame: its mode, its length in seconds (negative: until it ends itself), its layer, and whether it runs. */
abstract class SceneBody {
    var mode = 0
        private set
    /**
     * This is -1 by default, so the scene runs until it ends itself.
     */
    var duration = -1f
        private set
    var layer = 0
        private set
    var isActive = true
        private set

    fun setMode(value: Int) {
        mode = value
    }

    fun setDuration(value: Float) {
        duration = value
    }

    fun setLayer(value: Int) {
        layer = value
    }

    fun setActive(value: Boolean) {
        isActive = value
    }

    abstract fun owner(): SceneEvent
}
