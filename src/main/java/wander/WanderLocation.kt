/*
 * Prepares one of grandpa's visits to a lane: setup() picks a target node on the lane and
 * activate() makes him linger. The inner Done visitor, allowed only while the lane is free or
 * already his, builds the GrandpaSpot scene from them. setup() must run before createScript, which
 * copies target as it stands.
 */
package wander

import app.village.GrandpaActor
import app.village.GrandpaSpot
import geom.Vector2
import landscape.SceneVisitor
import lanes.Lane
import location.Location
import location.PlaceInfo
import scene.levels.PathGraph
import kotlin.random.Random

/**
 * A visit of grandpa's to a spot of the village (a lane): setup() picks where on it he goes. At an activated spot he
 * stays a while and potters about; at one that is not he looks around and goes on. Done() is the visit.
 */
open class WanderLocation(protected val grandpa: GrandpaActor, private val placeInfo: PlaceInfo, private val spot: Lane.Id = Lane.Id.BACKYARD) {
    protected var target = Vector2(0f)
    private var active = false

    fun spot() = spot

    /** Picks the node of the spot's lane he walks to. */
    open fun setup() {
        // The lane's nodes follow its spot id, so adding 0 up to LANE_NODES - 1 picks any one of
        // them.
        target = PathGraph.getNode(PathGraph.getSpot(spot).id + Random.nextInt(PathGraph.LANE_NODES)).getPosition()
    }

    fun activate() {
        active = true
    }

    /** The visit, once the spot is his. */
    inner class Done : SceneVisitor {
        override fun canStart() = placeInfo.spot(spot).occupant().let { it == null || it === grandpa }

        override fun createScript(): Location = GrandpaSpot(spot.index).also {
            it.target = target
            // nextInt(2, 5) gives a stay of 2 to 4; an inactive spot gives 0.
            it.stay = if (active) Random.nextInt(2, 5) else 0
        }
    }
}

/** A visit to the bench's lane. */
class WanderLandscapeLocation(grandpa: GrandpaActor, placeInfo: PlaceInfo) : WanderLocation(grandpa, placeInfo, Lane.Id.BENCH)

/** A walk onto the road, to its end farther from him. */
class RoadWanderLocation(grandpa: GrandpaActor, placeInfo: PlaceInfo) : WanderLocation(grandpa, placeInfo, Lane.Id.ROAD) {
    override fun setup() {
        val first = PathGraph.getSpot(Lane.Id.ROAD).id
        // Below x = 0 he is sent to the block's last node; otherwise he goes to its first.
        target = PathGraph.getNode(if (grandpa.worldX < 0f) first + PathGraph.LANE_NODES - 1 else first).getPosition()
    }
}
