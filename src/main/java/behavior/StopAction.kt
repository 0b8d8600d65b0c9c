/*
 * Halts the owner's gait, sets the actor standing, and finishes at once.
 */
package behavior

import action.Action

/** Stops the actor's motion; he stands where he is. */
class StopAction : Action() {
    override fun onStart() {
        owner.getGait().stop()
        getTargetActor().setStand()
        finish()
    }
}
