/*
 * Puts the horse on the road lane at the edge behind it and walks it to the edge ahead. harness()
 * must be called before it runs for the cart to be attached and for walks to resolve to
 * "cart/pull".
 */
package horses

import geom.Vector2
import lanes.Lane
import location.Location
import motion.Direction
import walk.enterIfFlagged
import walk.walkTo

/**
 * The horse goes along the road from the edge behind it to the far one; harnessed, it pulls the cart, which is
 * unhitched when the script ends (flags bit 0: it comes on the stage first).
 */
class HorseCartScript : Location("horse_cart") {
    private var harnessed = false

    /** Hitches the cart to the horse given by setActor. */
    fun harness() {
        getActor().attachProp(1, 1, CART, null, 0f, 1f, Vector2(0f))
        harnessed = true
    }

    override fun resolveWalkAnim(walkAnim: String, rev: Boolean) = if (harnessed) "cart/pull" else super.resolveWalkAnim(walkAnim, rev)

    override fun doStart() {
        enterIfFlagged()
        val horse = getActor()
        horse.setLayerId(Lane.Id.ROAD)
        // For example, a horse facing right starts at the left edge and walks to the right one.
        horse.worldX = horse.edgeX(Direction.invert(horse.direction))
        walkTo(horse.edgeX(horse.direction))
    }

    override fun doFinish() {
        // The cart is detached only if harness() attached it.
        if (harnessed) getActor().detachProp(CART)
    }

    companion object {
        const val CART = "cart"
    }
}
