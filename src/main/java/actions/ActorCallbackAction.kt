/*
 * Runs its callback in onStart and finishes at once, so it never ticks.
 */
package actions

import action.Action

/** Calls back (an actor's prepared callback) when its turn comes, and finishes. */
class ActorCallbackAction(private val callback: () -> Unit) : Action() {
    override fun onStart() {
        callback()
        finish()
    }
}
