package sled

import action.Action

/** Sits on the sled, rocking, until the ride is asked to end. */
class RideAction : Action() {
    override fun onStart() {
        val script = owner as SledRideScript
        script.getRider().playAnimation(0, "sled/ride", loop = true)
    }

    override fun onTick(dt: Float) {
        if (owner.isFinishing) finish()
    }
}
