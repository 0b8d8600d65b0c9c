/*
 * Runs block on start and finishes; as a SceneEvent, its cancelled flag mirrors the step's
 * isCancelled.
 */
package actions

import action.Action
import scene.SceneEvent

/** Runs [block] when its turn in the queue comes, and finishes. */
class SceneEventAction(private val block: () -> Unit) : Action(), SceneEvent {
    override val cancelled: Boolean
        get() = isCancelled

    override fun onStart() {
        block()
        finish()
    }
}
