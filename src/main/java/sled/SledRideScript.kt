/*
 * Holds an optional companion for a sled ride scene; the rider is that companion once one is set,
 * otherwise the scene's own actor.
 */
package sled

import script.SceneActions
import village.Creature

/** Riding a sled someone pulls: the companion sits on it until the ride is ended. */
class SledRideScript : SceneActions("sled_ride") {
    private var companion: Creature? = null

    fun setCompanion(value: Creature) {
        companion = value
    }

    /** Who sits on the sled: the companion, else the script's actor. */
    fun getRider() = companion ?: getActor()
}
