/*
 * Holds a task's priority, cyclic flag, chance and order, which are set only through setters,
 * along with a readiness rule and the scene the task belongs to.
 */
package stage

import scene.SceneEvent

/** A task a scene offers its actor while it idles: ready by its own rule, ordered by priority and order. */
abstract class Task {
    var priority = 0
        private set
    var isCyclic = false
        private set
    var chance = 1f
        private set
    var order = 0
        private set

    fun setPriority(value: Int) {
        priority = value
    }

    fun setCyclic(value: Boolean) {
        isCyclic = value
    }

    fun setChance(value: Float) {
        chance = value
    }

    fun setOrder(value: Int) {
        order = value
    }

    /**
     * Always ready, unless a subclass overrides this.
     */
    open fun isReady() = true

    abstract fun getScene(): SceneEvent
}
