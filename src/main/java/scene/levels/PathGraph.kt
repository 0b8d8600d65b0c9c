/*
 * Lays out a fixed grid of path nodes and hands them out by id, by lane or by role. A node's id
 * encodes its place: id % 14 is its column along x and id / 14 its lane. Positions come back as
 * new Vector2s built from the stored point, and many of the accessors are aliases returning that
 * same copy.
 */
package scene.levels

import geom.Vector2

/**
 * The village's walking paths: seven lanes, 14 nodes each, 100 apart from x -650, from the house (z 0) over the road
 * (z 300) to the meadow (z 600).
 */
object PathGraph {
    class Node(val id: Int, private val point: Vector2) {
        fun getPosition() = Vector2(point)

        /**
         * Without this JvmName the property's getter would also be named getPosition and would
         * clash on the JVM with the getPosition function above.
         */
        @get:JvmName("positionValue")
        val position
            get() = getPosition()

        fun position() = getPosition()

        fun toVector() = getPosition()

        fun getZ() = position.y

        /**
         * The lane of the node's row; node 30, for example, is in lane 2 (30 / 14).
         */
        fun getPoint() = lanes.Lane.Id.of(id / LANE_NODES)

        fun positionXZ() = getPosition()
    }

    const val LANE_NODES = 14

    /**
     * Node 17 lies in column 3 and lane 1, so it sits at x -650 + 300 = -350 with y (the depth)
     * 100.
     */
    val nodes = List(7 * LANE_NODES) { Node(it, Vector2(-650f + it % LANE_NODES * 100f, it / LANE_NODES * 100f)) }

    /**
     * Ids outside 0..97 throw, as List indexing does.
     */
    fun getNode(id: Int) = nodes[id]

    fun getPoint(id: Int) = getNode(id)

    /** The x of the village's side edges, beyond the last nodes. */
    const val EDGE_X = 800f

    /** A lane's first node. */
    fun getSpot(id: lanes.Lane.Id) = getNode(id.index * LANE_NODES)

    /** Where the sled starts: the house. */
    fun getStartSpot() = getNode(0)

    /** The z of the front (road) lane, the layout's bottom edge. */
    fun bottomY() = getSpot(lanes.Lane.Id.ROAD).getZ()

    fun getBone(id: Int) = getNode(id)

    fun node(id: Int) = getNode(id)
}
