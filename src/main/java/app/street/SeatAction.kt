/*
 * Reserves the seat on start and finishes at once; sitDown builds the later step that seats him.
 */
package app.street

import action.Action
import people.ManActor
import rs.core.p
import streetlife.Street

/**
 * A man's seat: when his script starts, he takes it at once, so no one else is offered it while he walks there;
 * the walk ends with sitDown().
 */
class SeatAction(val street: Street, val seat: Seat) : Action() {
    override fun onStart() {
        // The actor must be a ManActor, or the cast throws ClassCastException.
        seat.occupant = getTargetActor() as ManActor
        finish()
    }

    /** The man sits down on the seat. */
    fun sitDown(): Action = object : Action() {
        // Each sitDown call builds a new Action. On start it moves him to the seat's x, leaving z
        // unchanged, loops sit/default on track 0 and finishes.
        override fun onStart() {
            val man = getTargetActor()
            man.worldX = seat.x
            man.playAnimation(0, "sit/default", loop = true)
            p("${man.name} sits on seat ${seat.index} of ${street.id}")
            finish()
        }
    }
}
