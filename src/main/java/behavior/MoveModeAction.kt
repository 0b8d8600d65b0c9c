/*
 * Sets the target actor's gait on start and finishes at once, without waiting for a tick.
 */
package behavior

import action.Action

/** Switches the actor's gait ("walk", "run"). */
class MoveModeAction(private val gait: String) : Action() {
    override fun onStart() {
        getTargetActor().setGait(gait)
        finish()
    }
}
