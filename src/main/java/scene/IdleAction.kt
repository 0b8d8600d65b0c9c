/*
 * Resets the actor's animation and ends both the scene and itself.
 */
package scene

import action.Action

/** Ends a scene: the actor goes back to his idle and the scene finishes. */
class IdleAction : Action() {
    override fun onStart() {
        getTargetActor().resetAnimation()
        // The owning scene is finished before this action.
        owner.finish()
        finish()
    }
}
