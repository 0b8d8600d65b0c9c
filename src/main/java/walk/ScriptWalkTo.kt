/*
 * Walks the owner's actor to a goal one tick at a time. onStart fixes the goal, faces him and
 * starts a walk animation; onTick moves him through the owner's gait; arrive() stops the gait,
 * snaps him onto the goal, stands him and finishes. start() runs the base start and, unless that
 * already finished the walk, turns him towards the goal and may switch his walk animation. The
 * whenDone setters act only when the walk ends uncancelled.
 */
package walk

import action.Action
import geom.Vector2
import motion.Direction
import rs.core.p

/**
 * Walks the actor to (x, z), or along x to a target x, at his speed, running when asked; given no target, on the way
 * he faces to the village's edge. Backward (flipped), he faces away from where he goes; instant, he is put there.
 */
class ScriptWalkTo(private val target: Vector2? = null) : Action() {
    private var targetX: Float? = null
    private var running = false
    private var backward = false
    private var instant = false
    private lateinit var goal: Vector2

    constructor(targetX: Float) : this(null) {
        this.targetX = targetX
    }

    fun setRunning(value: Boolean) {
        running = value
    }

    fun setBackward(value: Boolean) {
        backward = value
    }

    fun setFlipped(value: Boolean) = setBackward(value)

    fun setInstant(value: Boolean) {
        instant = value
    }

    override fun onStart() {
        val actor = getTargetActor()
        if (running) actor.gaitName = "run"
        // Without a target x he heads for the edge in his facing direction and keeps his z, so
        // only x changes.
        goal = target ?: Vector2(targetX ?: actor.getEdgeX(actor.direction), actor.worldZ)
        p("${actor.name} walks from (%.0f, %.0f) to (%.0f, %.0f)".format(actor.worldX, actor.worldZ, goal.x, goal.y))
        // When he is within 0.5 of the goal, or the walk is instant, he is placed there at once
        // and no facing or animation is set.
        if (instant || arrived()) return arrive()
        if (goal.x != actor.worldX) {
            val heading = if (goal.x < actor.worldX) Direction.LEFT else Direction.RIGHT
            actor.direction = if (backward) Direction.invert(heading) else heading
        }
        actor.playAnimation(0, owner.getWalkAnimation(actor.trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    override fun onTick(dt: Float) {
        val delta = goal.sub(owner.getActorPosition())
        owner.getGait().move(delta.normalized(), getTargetActor().currentSpeed, dt)
        // A dot product of zero or less means this tick carried him past the goal. With no
        // inertia, going from x 95 to 100 at 200 per second with dt 1/30, he lands near 101.7; the
        // new gap (-1.7) opposes the old one (5), so arrive() snaps him back to 100.
        if (arrived() || delta.dot(goal.sub(owner.getActorPosition())) <= 0f) arrive()
    }

    private fun arrive() {
        val actor = getTargetActor()
        owner.getGait().stop()
        actor.worldX = goal.x
        actor.worldZ = goal.y
        // An instant backward walk skipped the facing step in onStart, so here he simply turns
        // about.
        if (instant && backward) actor.direction = Direction.invert(actor.direction)
        actor.setStand()
        finish()
    }

    private fun arrived() = goal.sub(owner.getActorPosition()).length() < 0.5f

    private var immediate = false
    private var walking = ""

    /** Walks to the path node [nodeId], plus [offset]. */
    constructor(nodeId: Int, offset: Vector2) : this(scene.levels.PathGraph.getNode(nodeId).getPosition().added(offset))

    /** When he arrives he turns to face [direction]. */
    fun setFinalDirection(direction: Int) = whenDone { if (!it.isCancelled) actor.setStand(scene.CompassAngle.of(direction)) }

    /** Whether he stands idle when he arrives (he does); off, he keeps walking into the next step. */
    fun setIdleOnAction(idle: Boolean) {
        // walking is read when the callback runs, so it holds the track-0 name that start()
        // recorded.
        if (!idle) whenDone { if (!it.isCancelled) actor.playAnimation(0, walking, loop = true) }
    }

    /** Immediate, he sets off at full speed, with no easing in. */
    fun setImmediate(value: Boolean) {
        immediate = value
    }

    /** He heads for the goal; under a scene's gait config he walks in its walk animation, at its speed times the scene's speed scale. */
    override fun start(owner: location.Location) {
        val from = owner.getActorPosition()
        // Set before the base start so that the very first move takes the full wanted velocity;
        // the mode is set on the owner's gait, not on this walk.
        if (immediate) owner.getGait().setInertiaMode(ixritix.SpineGaitActor.InertiaMode.NO_INERTIA)
        super.start(owner)
        // The base start may already have finished the walk (instant or arrived); in that case no
        // heading or animation is set.
        if (isFinished) return
        // from was taken before the base start ran, so the heading points from where he stood
        // towards the goal.
        if (!backward) actor.setHeading(scene.CompassAngle.of(goal.sub(from)))
        actor.config().skeleton?.let { actor.playAnimation(0, it.walkAnimation, loop = true, speed = it.animationSpeed * owner.speedScaleOf(it.walkAnimation)) }
        walking = actor.trackAnimNames[0]
    }
}
