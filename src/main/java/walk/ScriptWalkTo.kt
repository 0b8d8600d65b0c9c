package walk

import action.Action
import geom.Vector2
import motion.Direction
import rs.core.p

/** Walks the actor to (x, z) at his speed, or, given no target, on in the way he faces until he is out of view. */
class ScriptWalkTo(private val target: Vector2? = null) : Action() {
    private var running = false
    private lateinit var goal: Vector2

    fun setRunning(value: Boolean) {
        running = value
    }

    override fun onStart() {
        val actor = getTargetActor()
        if (running) actor.gaitName = "run"
        goal = target ?: Vector2(actor.findStartX(Direction.toSign(actor.direction)), actor.worldZ)
        p("${actor.name} walks from (%.0f, %.0f) to (%.0f, %.0f)".format(actor.worldX, actor.worldZ, goal.x, goal.y))
        if (arrived()) return finish()
        if (goal.x != actor.worldX) actor.direction = if (goal.x < actor.worldX) Direction.LEFT else Direction.RIGHT
        actor.playAnimation(0, owner.getWalkAnimation(actor.trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    override fun onTick(dt: Float) {
        val actor = getTargetActor()
        val delta = goal.sub(owner.getActorPosition())
        owner.getGait().move(delta.normalized(), actor.currentSpeed, dt)
        if (arrived() || delta.dot(goal.sub(owner.getActorPosition())) <= 0f) {
            owner.getGait().stop()
            actor.worldX = goal.x
            actor.worldZ = goal.y
            actor.setStand()
            finish()
        }
    }

    private fun arrived() = goal.sub(owner.getActorPosition()).length() < 0.5f
}
