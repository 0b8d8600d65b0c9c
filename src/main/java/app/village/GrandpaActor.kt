/*
 * Grandpa's creature. The init block sets his assets, his pose picks a LandscapeVariant, and each
 * tick tells his condition whether he is busy. WalkBuilder can hold off the end of his walk home
 * until the finish animations have played. The other members set his clothes, bounds, lane and
 * claimed spot, start his day, and make the snow cover lazily.
 */
package app.village

import condition.GrandpaCondition
import ixritix.LandscapeVariant
import scene.Arena
import behavior.ScriptWait
import location.Location
import village.Creature

class GrandpaActor(arena: Arena) : Creature(arena) {
    private val condition = GrandpaCondition()
    private var currentPose = DEFAULT_POSE

    init {
        name = "grandpa"
        folder = "grandpa"
        skinFolder = "grandpa"
        skeletons = arrayOf("grandpa.skel")
        scale = 0.78124994f
    }

    val pose: String
        get() = currentPose

    fun getCondition() = condition

    /** A pose other than the default stands him in its own idle animations. */
    fun setPose(value: String) {
        currentPose = value
        // The default pose clears the variant, and any other name n becomes LandscapeVariant(n);
        // setStand runs even when the pose is unchanged.
        variant = if (value == DEFAULT_POSE) null else LandscapeVariant(value)
        setStand()
    }

    override fun tick(dt: Float) {
        super.tick(dt)
        // Runs after super.tick, so the condition sees whether he is busy after this tick's
        // update.
        condition.update(dt, isBusy())
    }

    /** Walks him home, and into the house through its door with the finish animations, standing there if asked. */
    class WalkBuilder(private val grandpa: GrandpaActor) : ScriptWait(Location.HOME_NODE) {
        private var stopAtEnd = true
        private var finishAnimation: Pair<String, String>? = null

        fun setStopAtEnd(value: Boolean) {
            stopAtEnd = value
        }

        fun setFinishAnimation(value: Pair<String, String>) {
            finishAnimation = value
        }

        /**
         * A cancel, a second end, or a walk without finish animations ends at once. Otherwise the
         * pair is cleared first, so a later end call goes straight through. The well then plays
         * the second animation on track 1 and grandpa the first on track 0, and the walk ends only
         * when his animation completes, after he is stood if stopAtEnd is set.
         */
        override fun end(cancelled: Boolean) {
            val animations = finishAnimation
            if (cancelled || isFinished || animations == null) return super.end(cancelled)
            finishAnimation = null
            owner.getVillage().well().playAnimation(1, animations.second)
            grandpa.playAnimation(0, animations.first, onComplete = {
                if (stopAtEnd) grandpa.setStand()
                super.end(false)
            })
        }
    }

    companion object {
        const val DEFAULT_POSE = "default"
    }

    /** Dresses him: a clothes skin, or his everyday clothes for null. */
    fun setClothes(value: String?) {
        skin = value
    }

    fun setCloth(value: String?) = setClothes(value)

    fun getDefaultBounds() = computeBounds()

    /** His bounds widened by a sled's length on either side, to cover the sled he pulls. */
    fun getExtendedBounds() = computeBounds().let { geom.Bounds(it.getX() - SLED_LENGTH, it.getY(), it.getWidth() + 2 * SLED_LENGTH, it.getHeight()) }

    /**
     * 150 on each side, so bounds at x 100 with width 80 become x -50 with width 380.
     */
    private val SLED_LENGTH = 150f

    /** Stands him in the first frame of [name], as a scene's setup begins. */
    fun setInitialAnim(name: String) = setAnimationFrame(0, name, 0)

    /** Puts him on the lane [id]. */
    fun initLevel(id: lanes.Lane.Id) {
        setLocation(id)
        // The depth comes from that lane's spot in PathGraph.
        worldZ = scene.levels.PathGraph.getSpot(id).getZ()
    }

    /** Ends a scene's setup: he is on the stage, shown. */
    fun finishSetup() {
        enterStage()
        isVisible = true
    }

    fun getScaleFactor() = scale

    /** On the ground, not raised into the air. */
    val isGrounded: Boolean
        get() = worldY <= 0f

    /** Plays [script] in his current scene, after what it has queued. */
    fun playScript(script: action.Action) = (getCurrentScript() as? location.Location)?.addAction(script)

    /** His clothes when he works out bare-chested. */
    val nakedCloth = "cloth/naked"

    // ── What his day asks of him ──

    /** His activity, as his day asks of it: busy while he has one or is going to one. */
    inner class Activity {
        /**
         * Reads hasActivity afresh on every call.
         */
        fun isBusy() = hasActivity()
    }

    fun activity() = Activity()

    /** Whether he dozes: at his ice hole, he nods off now and then. */
    fun sleeping() = java.util.function.Supplier { descriptor.hasState("fishing_sleep") }

    /** His favourite, a cup of coffee, is what he turns to once he is tired. */
    fun hasFavoriteScript() = !condition.isRested()

    /**
     * Returns a new script on each call.
     */
    fun createFavoriteScript(): Location = GrandpaCoffeeScript()

    /** The spot he is visiting on his day, if any. */
    private var wanderLocation: wander.WanderLocation? = null

    fun getWanderLocation() = wanderLocation

    fun setWanderLocation(value: wander.WanderLocation?) {
        wanderLocation = value
    }

    /**
     * Claiming and releasing both go through the VillageArena's placeInfo; the cast throws
     * ClassCastException on any other kind of arena.
     */
    fun claimSpot(spot: lanes.Lane.Id) = (arena as scene.levels.VillageArena).placeInfo().claim(spot, this)

    fun releaseSpot() = (arena as scene.levels.VillageArena).placeInfo().release(this)

    /**
     * Resets him to the default pose, which also stands him.
     */
    override fun resetPose() = setPose(DEFAULT_POSE)

    /** His day: his wander script's timer draws his next scene. */
    fun beginDay() = beginDay { GrandpaWanderScript().also { it.restartTimer() } }

    /**
     * Built on first use and then kept; it uses his folder and skin folder, and its animation is
     * idle.
     */
    private val snow by lazy {
        scene.LandscapeComponent(arena).also {
            it.name = "snow_cover"
            it.folder = "grandpa"
            it.skinFolder = "grandpa"
            it.skeletons = arrayOf("snow_cover.skel")
            it.animation = "idle"
        }
    }

    /** The snow the snow angels are pressed into; it loads on load() and shows where they lie. */
    fun snowCover() = snow
}
