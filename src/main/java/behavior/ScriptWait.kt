/*
 * A walk action: at start it fixes a target, picks the gait, facing and walk animation, and starts
 * the owner's walk. Each tick it moves the owner's gait towards the target, counts distance for
 * step signals, and finishes by snapping onto the target.
 */
package behavior

import action.Action
import geom.Vector2

/**
 * Walks the actor to a node of the village's path graph plus an offset (or, with no node, to the offset itself)
 * at his speed, running when asked; each step he takes is told on his step signal.
 */
open class ScriptWait(private val nodeId: Int) : Action() {
    private var offset = Vector2(0f, 0f)
    /**
     * null leaves the gait as it is. true or false switches it to "run" or "walk".
     */
    private var running: Boolean? = null
    private var stepped = 0f
    private lateinit var target: Vector2

    /**
     * With NO_NODE the offset is used as an absolute position.
     */
    constructor(target: Vector2) : this(NO_NODE) {
        offset = target
    }

    fun setTarget(value: Vector2) {
        offset = value
    }

    fun setRunning(value: Boolean) {
        running = value
    }

    override fun onStart() {
        // The target is fixed here, so setTarget after start has no effect.
        target = if (nodeId == NO_NODE) offset else owner.getPathGraph().getNode(nodeId).getPosition().added(offset)
        val actor = getTargetActor()
        // Within 0.5 of the target already, it finishes without changing his gait or animation.
        if (arrived()) return finish()
        running?.let { actor.gaitName = if (it) "run" else "walk" }
        // Direction 1 is used when the target lies to his left (smaller x), and 2 otherwise.
        actor.direction = if (target.x < actor.worldX) 1 else 2
        owner.startWalk()
        // The walk set's animation for angle 0 is used when facing 2, and for 180 otherwise. The
        // fallbacks are the owner's walk animation for track 0's name, then "walk/default".
        val walk = actor.walkAnimationSet?.getWalkAnimation(if (actor.direction == 2) 0 else 180)
        actor.playAnimation(0, walk ?: owner.getWalkAnimation(actor.trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    override fun onTick(dt: Float) {
        val actor = getTargetActor()
        val delta = target.sub(owner.getActorPosition())
        owner.getGait().move(delta.normalized(), actor.currentSpeed, dt)
        stepped += owner.getGait().velocity.length() * dt
        // When enough distance for a step has built up, he signals 2 while running and 1
        // otherwise. The counter resets to 0, dropping the leftover distance.
        if (stepped >= actor.getCurrentStepLength()) {
            stepped = 0f
            actor.stepSignal().dispatch(if (actor.gaitName == "run") 2 else 1)
        }
        // The dot product of the deltas before and after the move is not positive once he has
        // passed the target. Target x 10, from 8 to 12: (2,0)·(-2,0) = -4, so he stops.
        if (arrived() || delta.dot(target.sub(owner.getActorPosition())) <= 0f) {
            owner.getGait().stop()
            // Snaps exactly onto the target. The vector's y is the world z.
            actor.worldX = target.x
            actor.worldZ = target.y
            finish()
        }
    }

    /**
     * A distance tolerance of 0.5 world units.
     */
    private fun arrived() = target.sub(owner.getActorPosition()).length() < 0.5f

    companion object {
        /**
         * A sentinel node id meaning the target is a plain position.
         */
        const val NO_NODE = -1
    }
}
