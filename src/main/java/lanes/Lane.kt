/*
 * Wraps a lane Id whose index runs from 0 to 6, with NONE at -1.
 */
package lanes

/**
 * The village's lanes, from the backyard behind the house (lane 0, z 0) over the road (lane 3, z 300) to the meadow
 * (lane 6, z 600); NONE is no lane.
 */
class Lane(private val id: Id = Id.NONE) {
    enum class Id(val index: Int) {
        NONE(-1), BACKYARD(0), BENCH(1), ABOVE_ROAD(2), ROAD(3), BELOW_ROAD(4), FIELD(5), MEADOW(6);

        companion object {
            /**
             * TREE is another name for BACKYARD, not an eighth lane.
             */
            val TREE = BACKYARD

            fun none() = NONE

            fun defaultId() = NONE

            /**
             * An index that no lane has, such as 7, makes first throw NoSuchElementException.
             */
            fun of(index: Int) = entries.first { it.index == index }
        }
    }

    fun layerId() = id
}
