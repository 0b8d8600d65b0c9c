/*
 * Holds where an actor appears for a script: a side of the road (below the road by default), a
 * direction (2 until set), an x (0 until set) and a valid flag that starts false. Subclasses
 * supply createScript, and the getters and setters simply read and replace these values.
 */
package script

import road.RoadLayout
import scene.SceneEvent

/** Where and how an actor comes in for a script: the side of the road, the direction, the x; and the script. */
abstract class ScriptSpawnConfig {
    private var spawnDirection = 2
    private var spawnSide = RoadLayout.Side.BELOW_ROAD
    private var spawnX = 0f
    private var valid = false

    fun getSpawnDirection() = spawnDirection

    fun setSpawnDirection(value: Int) {
        spawnDirection = value
    }

    fun getSpawnSide() = spawnSide

    fun setSpawnSide(value: RoadLayout.Side) {
        spawnSide = value
    }

    fun getSpawnX() = spawnX

    fun setSpawnX(value: Float) {
        spawnX = value
    }

    fun isValid() = valid

    fun setValid(value: Boolean) {
        valid = value
    }

    abstract fun createScript(): SceneEvent
}
