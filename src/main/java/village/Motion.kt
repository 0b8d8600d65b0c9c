/*
 * Moves an attached creature on the ground: move() scales a direction by a speed, caps it at the
 * creature's current speed when limited, then either takes that velocity at once or eases the
 * stored velocity towards it, and adds velocity times dt to the creature's x and z. attach() must
 * come first, since move() and getMaxSpeed() throw on a missing actor.
 */
package village

import geom.Vector2
import geom.Vector3
import ixritix.SpineGaitActor

/**
 * How a scene moves its actor: with no inertia he goes at the wanted velocity at once; with inertia his velocity
 * eases towards it, reaching it in [damping] seconds. A limited motion never goes faster than the actor's speed.
 */
class Motion {
    private var actor: Creature? = null
    private var inertiaMode = SpineGaitActor.InertiaMode.INERTIA
    private var damping = 0.5f
    private var limited = true
    /** Across (x), up (y) and in depth (z). */
    @get:JvmName("velocityValue")
    var velocity = Vector3(0f, 0f, 0f)
        private set

    fun attach(value: Creature) {
        actor = value
    }

    fun setInertiaMode(value: SpineGaitActor.InertiaMode) {
        inertiaMode = value
    }

    fun setDamping(value: Float) {
        damping = value
    }

    fun setLimited(value: Boolean) {
        limited = value
    }

    fun getMaxSpeed() = checkNotNull(actor).currentSpeed

    /** Moves the actor for dt seconds along [direction] (a unit vector, shorter to go slower) at [speed]. */
    fun move(direction: Vector2, speed: Float, dt: Float) {
        val actor = checkNotNull(actor)
        var wanted = direction.scaled(speed)
        // Capping keeps the direction and shortens only the length: a wanted (300, 0) with a
        // current speed of 200 becomes (200, 0).
        if (limited && wanted.length() > getMaxSpeed()) wanted = wanted.normalized().scaled(getMaxSpeed())
        val current = Vector2(velocity.x, velocity.z)
        // With no inertia, or a damping of zero or less (which also keeps dt/damping from dividing
        // by zero), the wanted velocity is taken outright. Otherwise the gap closes by dt/damping
        // per call, capped at 1, so from rest towards 200 with dt 0.1 and damping 0.5 the velocity
        // reaches 40.
        val next = if (inertiaMode == SpineGaitActor.InertiaMode.NO_INERTIA || damping <= 0f) wanted
        else current.added(wanted.sub(current).scaled(minOf(1f, dt / damping)))
        velocity = Vector3(next.x, 0f, next.y)
        actor.worldX += velocity.x * dt
        actor.worldZ += velocity.z * dt
    }

    fun stop() {
        velocity = Vector3(0f, 0f, 0f)
    }

    fun getVelocity() = velocity

    fun getSpeed() = getMaxSpeed()

    /** Its turn about the x (tilt) and z (roll) axes. */
    val rotation = Vector3(0f, 0f, 0f)

    fun setInertia(value: SpineGaitActor.InertiaMode) = setInertiaMode(value)
}
