/*
 * Runs a winter scene in which grandpa skis across a lane and back. doStart places him and starts
 * a random ski animation. Each animation's last loop chooses the next one when it completes, which
 * keeps animation, speed and sway changing together. After each pass, onActionsComplete sends him
 * back along the other lane, and from the fourth pass on each pass may end in an exit.
 * Road-warning and tractor "disappear" events slow his walking push until the tractor is gone;
 * setMode must be called before doStart because mode is read there.
 */
package app.village

import action.ScriptAction
import ixritix.SpineGaitActor
import kotlin.random.Random
import lanes.Lane
import geom.Vector2
import motion.Direction
import rs.lib.mp.spine.SpineTrackEntry
import script.ActorDescriptor
import scene.IdleAction
import sled.SledRideScript
import chance.WeightedRandom
import walk.ExitAction

class GrandpaSkiScript : GrandpaBaseScene("grandpa_ski"),
    ActorDescriptor.Listener {
    /**
     * Read by doStart and chooseAnimation; only "run_through" changes behaviour.
     */
    private var mode: String? = null
    /**
     * Counts completed passes; compared with maxCycles in onActionsComplete.
     */
    private var cycleCount: Int = 0
    /**
     * While true, the "ski/walk" push phases give a speed factor of 2*0.5=1 instead of 2.
     */
    private var roadWarned: Boolean = false
    /**
     * Drives both the base velocity in applySpeed and the next loop chosen in chooseAnimation.
     */
    private var currentAnimation: String = "ski/push2"
    private val animations = arrayOf("ski/push2", "ski/walk2", "ski/walk")
    private val maxCycles = 4

    override fun onEvent(e: Any?) = onEvent(e as ActorDescriptor.ActorDescriptorBuilder)
    /**
     * A non-builder argument to the Any? overload fails its cast before reaching here.
     */
    fun onEvent(event: ActorDescriptor.ActorDescriptorBuilder) {
        if (isDebug()) rs.core.p("===" + getActor().getName() + ".onEvent(" + event.type + ")")
        when (event.type) {
            "beware_road" -> {
                roadWarned = true
                // Track 0's listener is removed before ski/walk is queued for 4 loops.
                val track = getCharacter().getTrack(0)
                track?.removeListener()
                playAnimation("ski/walk", 4)
            }

            "disappear" -> {
                // A missing script throws; only the tractor's disappearance clears the road
                // warning.
                val script = event.getScript() ?: throw IllegalStateException("Required value was null.")
                if (script.getActor().getName() == "tractor") {
                    roadWarned = false
                }
            }
        }
    }

    override fun doStart() {
        getMotion().setInertiaMode(SpineGaitActor.InertiaMode.INERTIA)
        getMotion().setDamping(0.5f)
        getMotion().setLimited(false)
        // The speed provider is consulted per animation and playhead, see computeSpeedFactor.
        getCharacter().setSpeedProvider { name, progress -> computeSpeedFactor(name, progress) }
        getGrandpa().setClothes(if (mode == "run_through") null else "cloth/sport2")
        setupActors()
        if (mode == "run_through") {
            placeActor(Direction.LEFT, Lane.Id.ROAD)
            runAction(IdleAction())
        } else {
            var location: Lane.Id = pickStartLocation()
            var direction = Direction.random()
            // While grandma is on a sled ride he joins her lane and direction instead of a random
            // start.
            if (getGrandma().getCurrentScript() is SledRideScript) {
                location = getGrandma().getLocation()
                direction = getGrandma().getDirection()
            }
            placeActor(direction, location)
        }
        // Listeners are registered after placement and removed again in doFinish.
        getEvents().addListener("beware_road", this)
        getEvents().addListener("disappear", this)
        chooseAnimation()
    }

    override fun onActionsComplete() {
        addDelay(5000L)

        // From the right half (x > 0) he heads left, otherwise right, so each pass starts from the
        // near side.
        val direction = if (getActor().getWorldX() > 0f) Direction.LEFT else Direction.RIGHT

        // Lanes alternate: a pass on ROAD is followed by one on BACKYARD, and any other lane also
        // leads to ROAD.
        placeActor(
            direction,
            if (getGrandpa().getLocation() == Lane.Id.ROAD) Lane.Id.BACKYARD else Lane.Id.ROAD
        )

        // With maxCycles 4, the fourth and each later pass has a 50% chance to queue an exit.
        cycleCount++
        if (cycleCount >= maxCycles && Random.nextFloat() < 0.5f) {
            runAction(ExitAction())
        }
    }

    /**
     * The scene runs only in winter when the environment is not blocked.
     */
    override fun isPossible(): Boolean = !getEnvironment().isBlocked() && getSeasonId() == "winter"

    override fun doFinish() {
        getCharacter().setLocation(Lane.Id.none())
        getEvents().removeListener(this)
    }

    fun setMode(value: String?) {
        mode = value
    }

    /**
     * ROAD and BACKYARD are equally likely.
     */
    private fun pickStartLocation(): Lane.Id {
        return WeightedRandom.weighted(
            .5f to Lane.Id.ROAD,
            .5f to Lane.Id.BACKYARD,
        )
    }

    private fun placeActor(direction: Int, location: Lane.Id) {
        getCharacter().setDirection(direction)
        val point = getLandscape().getVillage().getSpot(location)
        getCharacter().setLocation(location)
        getCharacter().setWorldZ(point.getZ())
        // Start at the opposite edge and ski towards the edge of the given direction
        getActor().setWorldX(getCharacter().getEdgeX(Direction.opposite(direction)))
        runAction(MoveSkiAction(getCharacter().getEdgeX(direction)))
        applySpeed()
    }

    private fun applySpeed() {
        // The base speed is ±0.25, so push2 gives 0.25*12=3, walk2 gives 2 and walk gives 1,
        // signed by direction.
        val speed = Direction.sign(getDirection()) * .5f * 0.5f

        // Vertical velocity is cleared so that only the x component carries the ski speed.
        getMotion().getVelocity().getValues()[2] = 0f
        val coeff = when (currentAnimation) {
            "ski/push2" -> 12f
            "ski/walk2" -> 8f
            "ski/walk" -> 4f
            else -> 0f
        }
        getMotion().getVelocity().getValues()[0] = speed * coeff
    }

    private fun computeSpeedFactor(name: String, progress: Float): Float {
        // A missing track 0 throws; the playhead is measured on the current entry, not on the
        // entry with the given name.
        val track = getSpineObject().state.getCurrent(0)
            ?: throw IllegalStateException("Required value was null.")
        val playHead = track.getTrackTime()
        // Frame ranges (30 fps) in which the skier pushes forward
        return when (name) {
            "ski/push2" -> {
                // For example, a playhead of 0.2s (frame 6) falls in 4..13 and yields 12*0.5=6,
                // while 1.0s (frame 30) yields 0.
                if (playHead in 4 / 30f..13 / 30f || playHead in 48 / 30f..60 / 30f) 12f else 0f
            }

            "ski/walk2" -> {
                if (playHead in 4 / 30f..14 / 30f || playHead in 33 / 30f..44 / 30f) 8f else 0f
            }

            "ski/walk" -> {
                if (playHead in 10 / 30f..21 / 30f || playHead in 32 / 30f..46 / 30f
                ) (if (roadWarned) 2f else 4f) else 0f
            }

            else -> Float.NaN
        } * .5f
    }

    /**
     * Queues `loops` entries on track 0; only the last entry's COMPLETE calls chooseAnimation, so
     * animations keep chaining.
     */
    private fun playAnimation(name: String, loops: Int) {
        currentAnimation = name
        // For example, loops=4 queues three entries here plus the final one below.
        for (i in 0 until (loops - 1)) {
            val entry = getSpineAnimator().queueAnimation(
                0,
                name,
                false,
                i > 0
            ) ?: throw IllegalStateException("Required value was null.")
            entry.setListener { _, type, _, event ->
                playEventSound(type, event)
            }
        }
        val entry = getSpineAnimator().queueAnimation(
            0,
            name,
            false,
            true
        ) ?: throw IllegalStateException("Required value was null.")
        entry.setListener { _, type, _, event ->
            playEventSound(type, event)
            if (type == SpineTrackEntry.COMPLETE) chooseAnimation()
        }
    }

    private fun chooseAnimation() {
        // The random pick is overwritten in run_through mode, which queues nothing and keeps push2
        // for applySpeed.
        currentAnimation = animations[getRandom().nextInt(animations.size)]
        if (mode == "run_through") {
            currentAnimation = "ski/push2"
            return
        }
        // nextInt(2, 6) gives 2 to 5 loops.
        playAnimation(currentAnimation, getRandom().nextInt(2, 6))
    }

    private fun playEventSound(type: Int, event: String) {
        when (type) {
            // Only "ski_long" and "ski_short" events play a sound; every other type or event is
            // ignored.
            SpineTrackEntry.EVENT -> when (event) {
                "ski_long" -> getSoundPlayer().play(
                    "village/ski_long.ogg",
                    volume = 1.0f,
                )

                "ski_short" -> getSoundPlayer().play(
                    "village/ski_short.ogg",
                    volume = 1.0f,
                )

                else -> return
            }
        }
    }

    /**
     * Moves the actor every tick until he is out of bounds, then hides him and zeroes his
     * velocity.
     */
    class MoveSkiAction(private val targetX: Float) : ScriptAction() {
        override fun getDescription(): String = "moveSki(targetX=" + this.targetX + ")"

        override fun onBegin() {
            this.getScript().getActor().setVisible(true)
        }

        override fun onTick(dt: Float) {
            val sign = Direction.sign(this.getScript().getActor().getDirection())
            val forward = Vector2(sign, 0.0f)
            val walk = forward.scale(this.getScript().getCharacter().getWalkSpeed())
            // The perpendicular of (sign, 0) is (0, sign), so the sideways part is
            // sign*sway*script direction sign.
            val direction = walk.add(
                Vector2(-(forward.getValues()[1]), forward.getValues()[0])
                    .scale(this.getScript().getSway() * Direction.sign(this.getScript().getDirection()))
            )
            this.getScript().getMotion().move(direction, this.getScript().getMotion().getSpeed(), dt)
            if (this.getScript().getCharacter().isOutOfBounds()) {
                // Stopping from inside onTick ends the action, which in turn leads the scene to
                // onActionsComplete.
                this.onStop()
            }
        }

        override fun onStop() {
            this.getScript().getActor().setVisible(false)
            val velocity = this.getScript().getMotion().getVelocity()
            velocity.getValues()[0] = 0.0f
            velocity.getValues()[1] = 0.0f
            velocity.getValues()[2] = 0.0f
            super.onStop()
        }
    }


    override fun getSway(): Float {
        // Without a current track there is no sway; only ski/walk overrides the inherited sway.
        val track = getSpineObject().state.getCurrent(0) ?: return 0f
        val name = track.getAnimationName()
        val playHead = track.getTrackTime()
        return when (name) {
            "ski/walk" -> {
                when {
                    // Frames 10–21 sway one way and frames 32–43 the other, matching the walk push
                    // phases.
                    playHead in 10 / 30f..21 / 30f -> {
                        -1.01f
                    }

                    playHead in 32 / 30f..43 / 30f -> 0.99f
                    else -> -0.01f
                }
            }

            else -> super.getSway()
        }
    }
}
