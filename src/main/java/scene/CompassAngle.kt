/*
 * Works with compass angles in whole degrees, brought into 0 to 359 before any test. For a move
 * (1, 1), of gives 45; for (0, -1) it gives -90, which normalizes to 270.
 */
package scene

import direction.DirectionHelper
import geom.Vector2
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * Compass angles in degrees, as the gait's views: 0 faces right, 90 towards the viewer, 180 left, 270 away.
 * Straight angles are the horizontal 0 and 180, vertical ones 90 and 270, diagonals the four between.
 */
object CompassAngle {
    enum class AngleType { DIAGONAL }

    enum class Facing { FRONT, BACK }

    /**
     * Kotlin's % keeps the sign, so adding 360 first is needed: -90 gives -90, then 270.
     */
    fun normalize(angle: Int) = (angle % 360 + 360) % 360

    fun isStraight(angle: Int) = normalize(angle) % 180 == 0

    fun isVertical(angle: Int) = normalize(angle) % 180 == 90

    /**
     * 45, 135, 225 and 315 are the diagonals.
     */
    fun isDiagonal(angle: Int) = normalize(angle) % 90 == 45

    /** The direction of the half the angle points into: 1 left, 2 right; 0 for a vertical angle. */
    fun sideOf(angle: Int) = when (normalize(angle)) {
        // With 91 to 269 on the left, 0 to 89 and 271 to 359 fall to the right, so 45 gives 2 and
        // 135 gives 1.
        90, 270 -> 0
        in 91..269 -> 1
        else -> 2
    }

    /** The straight angle of the half the angle points into: a diagonal walk turns back to the horizontal. */
    fun nextAngle(angle: Int) = if (sideOf(angle) == 1) 180 else 0

    /** The compass angle of a move, to the nearest 45 degrees. */
    fun of(move: Vector2) = normalize((Math.toDegrees(atan2(move.y, move.x).toDouble()) / 45.0).roundToInt() * 45)

    /** The straight angle a direction faces: 180 for left (1), 0 for right. */
    fun of(direction: Int) = if (direction == 1) 180 else 0

    /** The unit vector of an angle that is a multiple of 45 degrees. */
    fun vector(angle: Int) = DirectionHelper.getAngleVector(angle).normalized()
}
