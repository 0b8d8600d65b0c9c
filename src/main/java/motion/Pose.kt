/*
 * Names a resident's poses, each with a lowercase string id.
 */
package motion

/** How a resident holds himself; each pose but standing has its own idle animations. */
enum class Pose(val id: String) {
    STAND("stand"),
    SIT("sit"),
    LIE("lie"),
}
