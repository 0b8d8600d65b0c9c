/*
 * Plays the rider's looping sled ride animation when it starts, and finishes on the first tick
 * after the ride is finishing.
 */
package sled

import script.Script

/** Sits on the sled, rocking, until the ride is asked to end. */
class RideAction : Script() {
    /**
     * The cast fails unless the component's running script is a SledRideScript.
     */
    private val ride
        get() = getComponent().runningScript as SledRideScript

    override fun onStart() {
        ride.getRider().playAnimation(0, "sled/ride", loop = true)
    }

    override fun onTick(dt: Float) {
        if (ride.isFinishing) finish()
    }
}
