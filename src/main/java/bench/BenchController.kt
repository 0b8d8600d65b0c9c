/*
 * The bench's lane and its seats.
 */
package bench

import lanes.Lane
import world.CharacterId

/** The bench in front of the house, on the bench lane: grandpa's seat and grandma's beside it. */
object BenchController {
    val LANE = Lane.Id.BENCH

    /**
     * Seat offsets along the bench lane: grandpa at -60, grandma at 0.
     */
    fun getSeatPositions() = mapOf(CharacterId.GRANDPA to -60, CharacterId.GRANDMA to 0)
}
