/*
 * Holds one global flag, shared by all road scenes.
 */
package placement

/** Where scenes by the road put their actors: below the road (in front of it) unless set otherwise. */
object PlacementRule {
    var belowRoad = true

    fun preferBelowRoad() = belowRoad
}
