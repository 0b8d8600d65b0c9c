/*
 * Turns an actor, but changes its direction only after the turn animation ends.
 */
package location

import action.Action

/** Turns the actor to face a direction, through the scene's turn animation when it has one. */
class TurnAction(private val direction: Int) : Action() {
    override fun onStart() {
        val actor = getTargetActor()
        // Already facing that way: nothing plays.
        if (actor.direction == direction) return finish()
        // The turn is looked up from the animation now on track 0.
        val turn = owner.getTurnAnimation(actor.trackAnimNames[0], true)
        if (turn == null) {
            actor.direction = direction
            return finish()
        }
        // The old facing shows until the turn completes.
        actor.playAnimation(0, turn, onComplete = {
            actor.direction = direction
            finish()
        })
    }
}
