/*
 * Plays grandpa's trip to the well. He opens the home door, walks with bucket animations while
 * each step plays a bucket sound, and runs the take-water animation in step with the well's own
 * animator. He then walks back through the door and idles. setupWellScene queues these actions in
 * order, and TakeWaterScript keeps the well's track time matched to grandpa's until his animation
 * completes.
 */
package app.village

import actions.AnimatedScript
import ixritix.SpineGaitActor
import scene.IdleAction
import geom.Vector2
import naming.NameSeries
import behavior.PlaybackAction
import behavior.StopAction
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import chance.WeightedRandom
import walk.WalkAnimationSet

class GrandpaWellScript() : GrandpaBaseScene("grandpa_well") {
    private val ready = true

    /**
     * The well's animator is fetched from the village on every access.
     */
    private val wellAnimator: SpineGaitActor
        get() = this.village().well().ixriTix()

    override fun getHomeOutAnimation(dir: Int) =
        run {
            // The door state is set before the direction check, so a wrong direction throws
            // IllegalArgumentException with the door already changed.
            this.setDoorState(1)
            require(dir == HOME_DIRECTION)
            Pair("well/home_out", "open_home_out")
        }

    override fun setupWalkTracks() {
        this.grandpa.setGaitName("walk")
        // A bound reference registers the step handler; setupWellScene removes the same reference.
        this.body().stepSignal().add(this::onStepStart)
    }

    // Step 0 and step 1 share the first bucket sound.
    private fun onStepStart(speedLevel: Int) {
        // For example, speedLevel 2 maps to index 1.
        val name: String =
            Companion.bucketSounds[if (speedLevel == 0) 0 else speedLevel - 1]
        this.soundPlayer().play("$name.ogg", volume = 0.1f)
    }

    override fun setupWellScene() {
        // With a delay of zero, the queued actions start without waiting.
        this.setDelay(0.0f)
        this.grandpa.setWalkAnimationSet(WellWalkAnimations())
        // If the door is already in state 1, it jumps straight to frame 33; otherwise it is locked
        // and a held playback to frame 33 is queued.
        if (this.hasDoorState(1)) {
            this.setDoorState(1)
            this.showDoorFrame(33)
        } else {
            this.lockDoor(1)
            this.append(
                PlaybackAction(33).also { p: PlaybackAction ->
                    p.setHold(true)
                    p.setReverse(false)
                })
        }

        this.append(TakeWaterScript())
        this.append(PlaybackAction(2))
        this.append(StopAction())
        this.append(
            GrandpaActor.WalkBuilder(this.grandpa).also { w: GrandpaActor.WalkBuilder ->
                w.setStopAtEnd(false)
                w.setFinishAnimation(Pair("well/home_in_45", "open_home_in_well"))
            })
        this.append(IdleAction())
        this.body().stepSignal().remove(this::onStepStart)
    }

    inner class TakeWaterScript : AnimatedScript() {
        private val actionName = "takeWater"
        override fun getName(): String = this.actionName

        override fun onStart() {
            val spineAnimator = this@GrandpaWellScript.animator()
            // checkNotNull throws IllegalStateException if the track-0 animation cannot be set.
            val trackEntry = checkNotNull(
                spineAnimator.setAnimation(0, "well/take_water2", false)
            )
            trackEntry.setListener { state: SpineAnimationState, type: Int, entry: SpineTrackEntry, name: String ->
                this.handleSpineEvent(state, type, entry, name)
            }
            // The well's animation starts in the same call, so both tracks begin together.
            this@GrandpaWellScript.wellAnimator.playAnimation(0, "animation2", false, false)
            val position = this@GrandpaWellScript.node().position()
            val zero = Vector2(0.0f)
            // Coords 0 and 2 of the node's position are set to zero, and coord 1 is left as it is.
            position.coords()[0] = zero.values()[0]
            position.coords()[2] = zero.values()[1]
        }

        override fun onUpdate(delta: Float) {
            val actorTrack = this@GrandpaWellScript.skeleton().trackEntry(0)
            val gaitTrack = this@GrandpaWellScript.wellAnimator.spine.state.getCurrent(0)
            if (gaitTrack != null && actorTrack != null) {
                // Grandpa's track time is copied onto the well's track on every update, so the
                // well handle follows his motion.
                gaitTrack.trackTime = actorTrack.trackTime
            }

            // The action finishes once grandpa's track completes, or at once when he has no track
            // 0.
            if (actorTrack != null && !actorTrack.isComplete) {
                return
            }

            this.finish()
        }

        private fun handleSpineEvent(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, name: String) {
            // Only events of type EVENT play sounds, and unknown event names are ignored.
            if (type != SpineTrackEntry.EVENT) {
                return
            }

            when (name) {
                "rotate_well_handle" -> this@GrandpaWellScript.soundPlayer().play("well_rotate.ogg")
                "pour_water" -> this@GrandpaWellScript.soundPlayer().play("well_fill.ogg", volume = 0.5f)
                "put_buckets" -> this@GrandpaWellScript.soundPlayer().play(
                    "${WeightedRandom.pick(Companion.bucketSounds)}.ogg",
                    volume = 0.2f,
                )
            }
        }
    }

    override fun getTransitionDuration(cur: String, next: String) =
        when {
            // The home_out animation starts with no blend, home_in_45 blends over 0.25, and every
            // other pair uses the base duration.
            next.contains("home_out") -> 0.0f
            next.contains("home_in_45") -> 0.25f
            else -> super.getTransitionDuration(cur, next)
        }

    class WellWalkAnimations : WalkAnimationSet("well") {
        override fun getWalkAnimation(dir: Int): String? {
            // Only these four directions have well animations; any other direction returns null.
            return when (dir) {
                0 -> "well/walk_full_bucket"
                180 -> "well/walk_empty_bucket"
                135 -> "well/diagonal_walk_45"
                315 -> "well/diagonal_walk_from_45"
                else -> null
            }
        }
    }

    companion object {
        private val bucketSounds: Array<String> = NameSeries.make("well_bucket_", 2, 1)
    }
}
