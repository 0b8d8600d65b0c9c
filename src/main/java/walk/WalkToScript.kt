package walk

import action.Action
import geom.Vector2

/** Walks the actor straight to a point (x, z) at his speed. */
class WalkToScript(private val target: Vector2) : Action() {
    override fun onStart() {
        val actor = getTargetActor()
        actor.direction = if (target.x < actor.worldX) 1 else 2
        actor.playAnimation(0, owner.getWalkAnimation(actor.trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    override fun onTick(dt: Float) {
        val actor = getTargetActor()
        val delta = target.sub(owner.getActorPosition())
        if (delta.length() <= actor.currentSpeed * dt) {
            owner.getGait().stop()
            actor.setWorldPositionXZ(target)
            return finish()
        }
        owner.getGait().move(delta.normalized(), actor.currentSpeed, dt)
    }
}
