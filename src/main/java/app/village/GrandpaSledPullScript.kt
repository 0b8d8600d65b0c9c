/*
 * Runs a winter scene in which grandpa pulls a sled backward while a partner, either grandma or
 * the pig, rides with its own script. doStart queues a partner action and then a callback that
 * starts the partner's script, followed by a backward walk and an idle. Each doTick keeps the
 * partner at grandpa's x and 2 units in front in z. When the partner's script ends, this scene
 * finishes. If the scene ends first, doFinish cancels or finishes the partner's script.
 */
package app.village

import actions.PartnerAction
import motion.Direction
import pig.PigScript
import props.Prop
import scene.IdleAction
import village.Creature
import script.SceneActions
import scene.SceneEvent
import sled.RideAction
import sled.SledRideScript
import walk.ScriptWalkTo

class GrandpaSledPullScript(private val partner: Creature) : GrandpaBaseScene("ScriptGrandpaSledPull") {
    private var finished = false

    override fun doStart() {
        setupActors()
        getGrandpa().attachProp(Prop("sled"))
        getGrandpa().setAnimation("sled/0")
        // Extended bounds cover the sled; doFinish restores the default bounds.
        getGrandpa().getBounds().set(getGrandpa().getExtendedBounds())
        getGrandpa().setLocation(getLandscape().getVillage().getStartSpot().getPoint())
        getGrandpa().setDirection(Direction.random())
        // He starts at the edge opposite his facing direction.
        getGrandpa().setWorldX(getGrandpa().getEdgeX(Direction.opposite(getGrandpa().getDirection())))
        runAction(PartnerAction(partner.createTarget()))
        addCallback { runPartnerScript(this) }
        val walk = ScriptWalkTo()
        walk.setBackward(true)
        addAction(walk)
        runAction(IdleAction())
    }

    override fun doFinish() {
        // A cancelled scene cancels the partner; a normal end finishes the partner's script unless
        // that script already ended this scene.
        if (isCancelled) {
            partner.getCurrentScript()?.cancel()
        } else if (!finished) {
            partner.getCurrentScript()?.finish()
        }
        getGrandpa().setGait("walk")
        getGrandpa().getBounds().set(getGrandpa().getDefaultBounds())
        releaseActors()
    }

    override fun doTick(time: Long) {
        if (finished) return
        partner.setWorldX(getGrandpa().getWorldX())
        // A pig facing away from grandpa is shifted by scale*-179*sign*2; with scale 0.5 and sign
        // +1 that is -179.
        if (partner.getName() == "pig" && partner.getDirection() != getGrandpa().getDirection()) partner.setWorldX(
            partner.getWorldX() + partner.getScale() * -179f * getGrandpa().getDirectionSign() * 2
        )
        partner.setWorldZ(getGrandpa().getWorldZ() + 2f)
    }

    override fun isPossible(): Boolean = !getEnvironment().isBlocked() && getSeasonId() == "winter"

    private fun runPartnerScript(event: SceneEvent) {
        partner.resetState()
        partner.setDirection(getGrandpa().getDirection())
        // The pig's direction is re-randomized, overriding grandpa's direction set just above.
        if (partner.getName() == "pig") partner.setDirection(Direction.random())
        val script: SceneActions
        when (val name = partner.getName()) {
            "grandma" -> {
                script = SledRideScript()
                script.setCompanion(getGrandma())
                script.addAction(RideAction())
            }

            "pig" -> {
                script = PigScript()
            }

            else -> throw IllegalStateException("Unexpected partner $name")
        }
        partner.runScript(script) { event -> onScriptDone(event) }
    }

    private fun onScriptDone(event: SceneEvent) {
        // The partner's script ending, cancelled or completed, ends this scene.
        finished = true
        finish()
    }
}
