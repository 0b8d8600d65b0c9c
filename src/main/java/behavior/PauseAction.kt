/*
 * Waits a set number of seconds, starting a look around first when the scene allows it for the
 * current animation.
 */
package behavior

import action.Action

/** A short pause: he looks around where the scene allows it, else just waits a second. */
class PauseAction(private val seconds: Float = 1f) : Action() {
    private var elapsed = 0f

    override fun onStart() {
        val actor = getTargetActor()
        // The owner decides by the animation on track 0. When it refuses, the current animation
        // keeps playing.
        if (owner.isLookAroundAllowed(actor.trackAnimNames[0])) actor.playAnimation(0, "look_around")
    }

    override fun onTick(dt: Float) {
        elapsed += dt
        // Finishes on the first tick where the summed time reaches seconds. For 1 s in 0.4 s
        // ticks, that is the third tick, at 1.2 s.
        if (elapsed >= seconds) finish()
    }
}
