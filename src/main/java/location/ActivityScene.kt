/*
 * Subclasses fill in place, facing, rounds and the opening, round and closing hooks. doStart
 * queues them on the Location queue in a fixed order: arrival, turn, opening, rounds, closing, and
 * the optional walk home.
 */
package location

import geom.Vector2
import lanes.Lane
import scene.levels.PathGraph
import walk.ScriptWalkTo

/**
 * One activity at one place: the actor walks there (with [ON_STAGE] in the flags he is put there at once), turns
 * the way it faces, plays its opening, rounds and closing from the animation [folder], and with [WALK_HOME] walks
 * home at the end.
 */
abstract class ActivityScene(id: String, protected val folder: String) : Location(id) {
    protected open val rounds: Int
        get() = 3

    /** Where the activity is (x, z); null: where he stands. */
    protected open fun place(): Vector2? = null

    /** The way he faces for it; null: the way he came. */
    protected open fun facing(): Int? = null

    /** His walk once the activity has begun (skis, skates), when it is not his own. */
    protected var activityWalk: String? = null

    /**
     * While activityWalk is set, it replaces every walk the scene resolves, whether he dwells or
     * not. When it is null, Location's resolve chain answers.
     */
    override fun getWalkAnimation(animName: String, dwell: Boolean) = activityWalk ?: super.getWalkAnimation(animName, dwell)

    protected open fun opening() = playAnim("$folder/start")

    protected open fun round(i: Int) = playAnim("$folder/default")

    protected open fun closing() = playAnim("$folder/end")

    override fun doStart() {
        val at = place()
        // With ON_STAGE he is put on the stage and placed at once. Without it, he enters only if
        // he is off the stage and then walks to the place.
        if (flags and ON_STAGE != 0u) {
            enter()
            at?.let { placeAt(it) }
        } else {
            startScene()
            at?.let { addAction(ScriptWalkTo(it)) }
        }
        facing()?.let { addAction(TurnAction(it)) }
        opening()
        // round gets an index that starts at 0. The default 3 rounds play round(0), round(1) and
        // round(2), and each plays folder/default.
        repeat(rounds) { round(it) }
        closing()
        // The walk home is queued last, so it starts only after the closing animation has
        // finished.
        if (flags and WALK_HOME != 0u) addAction(createReturnAction())
    }

    companion object {
        const val ON_STAGE = 1u
        const val WALK_HOME = 2u

        /** The point at [x] on the lane [lane]. */
        fun spot(x: Float, lane: Lane.Id) = Vector2(x, PathGraph.getSpot(lane).getZ())
    }
}
