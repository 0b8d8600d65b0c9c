/*
 * Lets an action insert scene events into the step deque it shares with the scene.
 */
package location

import action.Action
import scene.SceneEvent

/** A scene's queue of actions, as an action sees it. */
class SceneQueue(private val actions: ArrayDeque<action.Step>) {
    /**
     * Inserts in list order at index; an event that is not a Step throws ClassCastException.
     */
    fun insertAll(index: Int, items: List<SceneEvent>) = actions.addAll(index, items.map { it as action.Step })
}
