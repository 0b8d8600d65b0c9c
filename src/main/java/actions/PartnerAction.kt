/*
 * Brings the partner on stage first, then copies the actor's x, z and direction to him, and
 * finishes at once without ticking.
 */
package actions

import action.Action
import village.Creature

/** Brings the partner onto the stage beside the actor, facing his way. */
class PartnerAction(private val partner: Creature) : Action() {
    override fun onStart() {
        val actor = getTargetActor()
        partner.enterStage()
        partner.worldX = actor.worldX
        partner.worldZ = actor.worldZ
        partner.direction = actor.direction
        finish()
    }
}
