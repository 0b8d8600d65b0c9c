package walk

import action.Action
import geom.Vector2
import motion.Direction

/**
 * Walks the actor along x to [targetX] at his speed; with no target, across the village to its edge in the direction
 * he faces. Backward (flipped), he faces away from where he goes; instant, he is put there at once.
 */
class ScriptWalkTo(private val targetX: Float? = null) : Action() {
    private var backward = false
    private var instant = false
    private var target = 0f

    fun setBackward(value: Boolean) {
        backward = value
    }

    fun setFlipped(value: Boolean) = setBackward(value)

    fun setInstant(value: Boolean) {
        instant = value
    }

    override fun onStart() {
        val actor = getTargetActor()
        target = targetX ?: actor.getEdgeX(actor.direction)
        if (instant || actor.worldX == target) return arrive()
        val heading = if (target < actor.worldX) Direction.LEFT else Direction.RIGHT
        actor.direction = if (backward) Direction.invert(heading) else heading
        actor.playAnimation(0, owner.getWalkAnimation(actor.trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    override fun onTick(dt: Float) {
        val actor = getTargetActor()
        val side = Math.signum(target - actor.worldX)
        owner.getGait().move(Vector2(side, 0f), actor.currentSpeed, dt)
        if (Math.signum(target - actor.worldX) != side) arrive()
    }

    private fun arrive() {
        val actor = getTargetActor()
        owner.getGait().stop()
        actor.worldX = target
        if (instant && backward) actor.direction = Direction.invert(actor.direction)
        finish()
    }
}
