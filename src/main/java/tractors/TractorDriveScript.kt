/*
 * Drives the tractor along the road and out of the village. doStart may put it on stage, then
 * plays its sound, announces the road, and in ski mode starts the pig's ski script. onUpdate keeps
 * the pig roped behind the tractor. doFinish cancels that script, resets the pig and announces
 * that the tractor is gone.
 */
package tractors

import location.Location
import motion.Direction
import pig.scripts.PigTractorSkiScript
import script.ActorDescriptor.ActorDescriptorBuilder
import walk.ExitAction
import walk.ScriptWalkTo

/**
 * The tractor drives along the road to the village's edge ahead and leaves, warning the village of the road until it
 * is gone. Bit 0 of the flags: it comes on the stage at the edge behind it. Mode 4: the pig skis behind it on a rope,
 * and lets go when it leaves.
 */
class TractorDriveScript : Location("tractor_drive") {
    private var ski: PigTractorSkiScript? = null

    override fun doStart() {
        val tractor = getActor()
        if (flags and 1u != 0u) {
            tractor.enterStage()
            tractor.setLayerId(lanes.Lane.Id.ROAD)
            tractor.direction = Direction.random()
            // It starts at the edge opposite its heading, so it drives across the whole village.
            tractor.worldX = tractor.edgeX(Direction.opposite(tractor.direction))
        }
        getSoundPlayer().play("village/tractor", 1f)
        getEvents().dispatch(ActorDescriptorBuilder("beware_road", this, 1))
        if (sceneMode == SKI_MODE) {
            val pig = getVillage().pig
            pig.enterStage()
            pig.direction = tractor.direction
            ski = PigTractorSkiScript().also { pig.perform(it) }
            // Placing the pig at once means it starts behind the tractor rather than where it
            // stood before.
            onUpdate(0)
        }
        addAction(ScriptWalkTo())
        addAction(ExitAction())
    }

    override fun getWalkAnimation(animName: String, dwell: Boolean) = "drive"

    /** The skiing pig keeps the rope's length behind the tractor. */
    override fun onUpdate(dt: Long) {
        val pig = ski?.getActor() ?: return
        // Facing right (sign 1) at x 200, the tractor puts the pig at 50; facing left, it puts the
        // pig at 350.
        pig.worldX = getActor().worldX - getActor().directionSign * ROPE
        pig.worldZ = getActor().worldZ
    }

    override fun doFinish() {
        ski?.let {
            it.cancel()
            // This runs only when ski mode started a ski script.
            it.getActor().reset()
        }
        getEvents().dispatch(ActorDescriptorBuilder("disappear", this, 0))
    }

    companion object {
        const val SKI_MODE = 4
        const val ROPE = 150f
    }
}
