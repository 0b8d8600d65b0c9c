/*
 * Gives the two road-side lanes their depths.
 */
package road

/** The village's road, beyond the lanes from the house (z 300): the lane on each side of it. */
object RoadLayout {
    enum class Side(private val z: Float) {
        ABOVE_ROAD(400f),
        BELOW_ROAD(250f);

        fun getZ() = z
    }

    fun getLane(side: Side) = side
}
