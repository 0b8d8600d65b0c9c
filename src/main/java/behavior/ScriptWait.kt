package behavior

import action.Action
import geom.Vector2

/** Walks the actor to a node of the village's path graph, plus an offset, at his speed. */
class ScriptWait(private val nodeId: Int) : Action() {
    private var offset = Vector2(0f, 0f)
    private lateinit var target: Vector2

    fun setTarget(value: Vector2) {
        offset = value
    }

    override fun onStart() {
        target = owner.getPathGraph().getNode(nodeId).getPosition().added(offset)
        val actor = getTargetActor()
        if (arrived()) return finish()
        actor.direction = if (target.x < actor.worldX) 1 else 2
        actor.playAnimation(0, owner.getWalkAnimation(actor.trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    override fun onTick(dt: Float) {
        val actor = getTargetActor()
        val delta = target.sub(owner.getActorPosition())
        owner.getGait().move(delta.normalized(), actor.currentSpeed, dt)
        if (arrived() || delta.dot(target.sub(owner.getActorPosition())) <= 0f) {
            owner.getGait().stop()
            actor.worldX = target.x
            actor.worldZ = target.y
            finish()
        }
    }

    private fun arrived() = target.sub(owner.getActorPosition()).length() < 0.5f
}
