/*
 * Wraps four depths from PathGraph in ValueEvents, read once when the bounds are built. Top is
 * node 14's z (lane 1, so 100), max lies 100 past the road's z, and home is the z of
 * Location.HOME_NODE.
 */
package scene.levels

import location.Location
import rs.core.event.ValueEvent

/**
 * The depths that frame the village's open ground: its top edge (the first lane in front of the houses), its bottom
 * edge (the road), the farthest a walker may stray, and the houses'.
 */
class SceneBounds {
    private val top = ValueEvent(PathGraph.getNode(PathGraph.LANE_NODES).getZ())
    private val bottom = ValueEvent(PathGraph.bottomY())
    private val max = ValueEvent(PathGraph.bottomY() + 100f)
    private val home = ValueEvent(PathGraph.getNode(Location.HOME_NODE).getZ())

    fun topZ() = top

    fun bottomZ() = bottom

    fun maxZ() = max

    fun homeZ() = home
}
