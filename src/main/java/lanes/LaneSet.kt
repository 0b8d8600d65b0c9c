/*
 * Builds a fresh Lane on every call.
 */
package lanes

/** The village's lanes by what lies on them. */
class LaneSet {
    fun roadLane() = Lane(Lane.Id.ROAD)

    fun fieldLane() = Lane(Lane.Id.FIELD)

    fun meadowLane() = Lane(Lane.Id.MEADOW)

    /**
     * Gives all seven lanes, from 0 to 6, and leaves NONE out.
     */
    fun allLanes() = Lane.Id.entries.filter { it != Lane.Id.NONE }.map { Lane(it) }
}
