package lanes

/** The village's lanes, from the backyard behind the house (lane 0, z 0) to the road (lane 3, z 300); NONE is no lane. */
class Lane {
    enum class Id(val index: Int) {
        NONE(-1), BACKYARD(0), BENCH(1), ABOVE_ROAD(2), ROAD(3);

        companion object {
            fun none() = NONE

            fun of(index: Int) = entries.first { it.index == index }
        }
    }
}
