/*
 * Aliases four of the village lanes under place names.
 */
package place

import lanes.Lane

/** The village's spots under another name: they are its lanes. */
object Place {
    object PlaceSpot {
        val BACKYARD = Lane.Id.BACKYARD
        val TREE = Lane.Id.TREE
        val BENCH = Lane.Id.BENCH
        val ABOVE_ROAD = Lane.Id.ABOVE_ROAD
    }
}
