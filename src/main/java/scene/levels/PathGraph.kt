package scene.levels

import geom.Vector2

/** The village's walking paths: four lanes from the house (z 0) to the road (z 300), 14 nodes each, 100 apart, from x -650. */
object PathGraph {
    class Node(val id: Int, private val point: Vector2) {
        fun getPosition() = Vector2(point)

        @get:JvmName("positionValue")
        val position
            get() = getPosition()

        fun position() = getPosition()

        fun toVector() = getPosition()
    }

    const val LANE_NODES = 14

    val nodes = List(4 * LANE_NODES) { Node(it, Vector2(-650f + it % LANE_NODES * 100f, it / LANE_NODES * 100f)) }

    fun getNode(id: Int) = nodes[id]

    fun getPoint(id: Int) = getNode(id)

    fun getBone(id: Int) = getNode(id)
}
