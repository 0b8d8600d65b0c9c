/*
 * Sets up the UFO passerby and tracks whether it is on a mission. The mission name is held from
 * beginMission until the flight script's end callback clears it, so isOnMission is true for that
 * whole time.
 */
package ufo

import scene.Arena
import village.Passerby

/** The UFO that visits the village now and then: it flies across, or lands and lets its alien out. */
class UfoActor(arena: Arena) : Passerby(arena) {
    init {
        name = "ufo"
        folder = "ufo"
        skinFolder = "ufo"
        skeletons = arrayOf("ufo.skel")
        scale = 0.5f
    }

    private var mission: String? = null

    /** What comes down over the one it abducts: the UFO itself. */
    fun target() = this

    /** How likely a visit is: one in two passes at night, one in twenty by day (the day scales it by 0.1). */
    fun abductionRate() = if (isDark()) 0.5f else 0.05f

    fun isOnMission() = mission != null

    /** Flies the named mission over the village; it is on the mission until the flight ends. */
    fun beginMission(name: String) {
        mission = name
        // The flight starts inside load's callback, and its end callback ends the mission.
        load { runScript(effects.FlightScript()) { mission = null } }
    }
}
