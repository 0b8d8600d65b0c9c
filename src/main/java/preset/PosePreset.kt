/*
 * Holds the value 0, which PoseAction treats as keeping the direction.
 */
package preset

/** Pose presets for [pose.PoseAction]: besides the directions (1 left, 2 right), the pose he has. */
object PosePreset {
    const val current = 0
}
