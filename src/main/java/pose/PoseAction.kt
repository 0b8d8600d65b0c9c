/*
 * Sets the actor's direction, or leaves it as it is, and finishes at once.
 */
package pose

import action.Action
import preset.PosePreset

/** Sets the actor's pose for what follows: facing [direction] (1 left, 2 right), or as he is with PosePreset.current. */
class PoseAction(private val direction: Int) : Action() {
    override fun onStart() {
        // Any other value, even an invalid one, is written as it stands.
        if (direction != PosePreset.current) getTargetActor().direction = direction
        finish()
    }
}
