/*
 * Holds the pig's state that its scripts read and write: pose, side of the road, football flag,
 * moment time and whether it was just reset. setPose switches the variant whose idle animations it
 * stands in, and reset returns it to a standing pig that walks.
 */
package pig.scripts

import ixritix.LandscapeVariant
import location.Location
import pigcore.PigPose
import road.RoadLayout
import scene.Arena
import village.Creature
import walk.Gait

/**
 * The pig, a resident of the village. Its pose (standing on four legs, sitting, upright) picks its idle animations;
 * it walks, runs or goes slow; it keeps to a side of the road; it may be watching football; its moment time is when
 * it last had a special moment.
 */
class Pig(arena: Arena) : Creature(arena) {
    private var pose = PigPose.STAND
    private var roadSide = RoadLayout.Side.BELOW_ROAD
    private var watchingFootball = false
    private var momentTime = 0L
    /**
     * Set by reset and cleared when perform starts the next script.
     */
    private var fresh = false

    init {
        name = "pig"
        folder = "pig"
        skinFolder = "pig"
        skeletons = arrayOf("pig.skel")
        scale = 0.6f
        // The slow gait moves at half speed.
        registerGait(Gait("slow").apply { speedFactor = 0.5f })
    }

    fun getPose() = pose

    /** Standing on four legs is its plain pose; any other stands it in that pose's idle animations. */
    fun setPose(value: PigPose) {
        pose = value
        // SIT gives the variant sit and VERTICAL_FRONT gives vertical_front.
        variant = if (value == PigPose.STAND) null else LandscapeVariant(value.name.lowercase())
        setStand()
    }

    fun setRoadSide(value: RoadLayout.Side) {
        roadSide = value
    }

    /** Puts the pig on the lane of its side of the road. */
    fun applyLayout() {
        // Below the road is the default side, at z 250.
        worldZ = roadSide.getZ()
    }

    fun isWatchingFootball() = watchingFootball

    fun setWatchingFootball(value: Boolean) {
        watchingFootball = value
    }

    fun getMomentTime() = momentTime

    fun setMomentTime(value: Long) {
        momentTime = value
    }

    fun isReset() = fresh

    /** Drops its pose and stands idle where it is; the script it runs (its day) goes on. */
    override fun reset() {
        // Tracks and activity are cleared before the gait and pose are set; the pose change then
        // stands it idle.
        clearAllTracks()
        clearActivity()
        gaitName = "walk"
        setPose(PigPose.STAND)
        fresh = true
    }

    override fun perform(next: Location) {
        super.perform(next)
        fresh = false
    }

    fun getSkeleton() = spine
}
