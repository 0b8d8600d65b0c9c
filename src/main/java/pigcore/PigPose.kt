/*
 * The pig's poses; PigTestScript walks through them in this order.
 */
package pigcore

/** The pig's poses, in the order the pose changes go through them. */
enum class PigPose {
    VERTICAL_FRONT,
    VERTICAL,
    STAND,
    SIT,
}
