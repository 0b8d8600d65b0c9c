/*
 * Maps angles to the nearest eighth for idle animation names, mirror directions and axis sign
 * vectors.
 */
package direction

import geom.Vector2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sign
import kotlin.math.sin

/**
 * Angles in degrees: 0 faces right, 90 towards the viewer, 180 left, 270 away. The eight 45 degree views are
 * drawn facing right ("0", "45", "90", "from_45", "270") and mirrored for the left half.
 */
object DirectionHelper {
    /**
     * Rounds to the nearest multiple of 45 in 0..359. -30 becomes -45, then 315. 350 becomes 360,
     * then 0. 22.5 rounds up to 45.
     */
    private fun snap(angle: Int) = ((angle / 45f).roundToInt() * 45 % 360 + 360) % 360

    /** The idle name for the angle and the direction that shows it. */
    fun getIdleNameAndDirection(angle: Int): Pair<String, Int> = when (snap(angle)) {
        // Direction 2 shows the right-facing drawing and 1 mirrors it, so 135 reuses "45",
        // mirrored.
        0 -> "0" to 2
        45 -> "45" to 2
        90 -> "90" to 2
        135 -> "45" to 1
        180 -> "0" to 1
        225 -> "from_45" to 1
        270 -> "270" to 2
        else -> "from_45" to 2
    }

    fun getAnimNameForAngle(angle: Int) = getIdleNameAndDirection(angle).first

    /** The signs of the angle's axes: (1, 0) for 0, (1, 1) for 45, (0, 1) for 90. */
    fun getAngleVector(angle: Int): Vector2 {
        val radians = Math.toRadians(snap(angle).toDouble())
        // cos and sin are rounded before the sign is taken. At 90, cos is about 6e-17, which
        // rounds to 0. At 45, 0.707 rounds to 1.
        return Vector2(cos(radians).roundToInt().toFloat().sign, sin(radians).roundToInt().toFloat().sign)
    }
}
