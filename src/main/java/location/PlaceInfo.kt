/*
 * Records which creature holds each village lane and finds grandpa's lane by depth. One map serves
 * claim, release, isSpotFree and the Spot views, so a Spot always reads the current holder.
 */
package location

import lanes.Lane
import scene.levels.PathGraph
import scene.levels.VillageArena
import village.Creature
import kotlin.math.abs

/** Who holds which of the village's spots (its lanes), and which spot grandpa is on. */
class PlaceInfo(private val arena: VillageArena) {
    private val claims = HashMap<Lane.Id, Creature>()

    /** The spot grandpa is on: the lane nearest his depth. */
    fun currentSpot(): Lane.Id = Lane.Id.entries.filter { it != Lane.Id.NONE }.minBy { abs(PathGraph.getSpot(it).getZ() - arena.grandpa.worldZ) }

    fun isSpotFree(spot: Lane.Id) = spot !in claims

    /**
     * Overwrites any current holder, so check isSpotFree first if a claim must not be taken over.
     */
    fun claim(spot: Lane.Id, by: Creature) {
        claims[spot] = by
    }

    /**
     * Drops every spot this creature holds, compared by identity.
     */
    fun release(by: Creature) {
        claims.values.removeAll { it === by }
    }

    /** A spot as a place someone may hold. */
    inner class Spot(private val id: Lane.Id) {
        fun occupant() = claims[id]
    }

    fun spot(id: Lane.Id) = Spot(id)
}
