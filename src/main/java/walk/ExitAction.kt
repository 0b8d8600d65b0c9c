/*
 * Once the actor is hidden, ends the owner's scene and then itself, all within onStart.
 */
package walk

import action.Action

/** The actor has left the village: he is hidden and his scene ends. */
class ExitAction : Action() {
    override fun onStart() {
        getTargetActor().isVisible = false
        owner.finish()
        finish()
    }
}
