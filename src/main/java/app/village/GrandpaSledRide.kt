/*
 * Runs a winter sled ride in which grandpa and grandma move together. startActivity picks a
 * variant and a slide speed, then schedules the first sled animation, which both of them play by
 * name. Each onUpdate moves grandpa by that speed and keeps grandma at his x, one unit further on
 * z. In the cheering variant a fall follows, friction brakes the sled to a stop, and a push starts
 * it again.
 */
package app.village

import action.NamedAnimation
import lanes.Lane
import util.Clock
import motion.Direction
import util.FloatRange
import kotlin.random.Random

/**
 * Grandpa and grandma ride a sled.
 *
 * Grandpa plays a push, cheer or regular ride animation while the sled slides.
 * In the cheering variant he then falls, the sled slows down to a stop and he
 * pushes it off again.
 */
class GrandpaSledRide(private val levelId: Lane.Id, startDirection: Int) : GrandpaBaseScene("ScriptGrandpaGrandmaSledRide") {

    private var cheering = false
    private var falling  = false
    private var pushing  = false
    private var slideSpeed  = 0f
    private var slideFactor = 0f
    /**
     * Speed lost per unit of dt while falling. A slideSpeed of 1.0 reaches zero after 5000 units.
     */
    private val friction    = 0.00020000001f
    private var currentAnim = "sled_ride/cheer"
    private var animScale   = 1f
    /**
     * A value of 0 makes startActivity pick a random direction.
     */
    private val direction   = startDirection  // 0 picks a random direction

    override fun canStart() = season == "winter"

    override fun startActivity() {
        prepare()
        grandpa.setInitialAnim("sled_ride/push")
        grandpa.bounds.copyFrom(grandpa.getScaledBounds())
        grandpa.initLevel(levelId)
        grandpa.direction = if (direction == 0) Direction.pick() else direction
        grandpa.finishSetup()

        val rng = Random
        // Cheering is chosen 20% of the time. Of the other 80%, 30% become a push ride, which is
        // 24% overall. The remaining 56% split evenly between the cheer and regular animations.
        val cheering = rng.nextFloat() < 0.2f
        this.cheering = cheering
        when {
            cheering -> {
                currentAnim  = "sled_ride/cheer"
                slideFactor  = cheerRange.value()
            }
            rng.nextFloat() < 0.3f -> {
                pushing      = true
                currentAnim  = "sled_ride/push"
                animScale    = FloatRange(1f, 1.8f).sample()
                // animScale is also the playback speed in playSledAnim. For example, an animScale
                // of 1.5 gives a slideFactor of 0.35 * 1.5 = 0.525.
                slideFactor  = pushDistance * animScale
            }
            else -> {
                pushing      = false
                currentAnim  = if (rng.nextFloat() < 0.5f) "sled_ride/cheer" else "sled_ride/regular"
                slideFactor  = cheerRange.sample()
            }
        }

        schedule {
            getGrandma().direction = grandpa.direction
            slideSpeed = slideFactor
            if (cheering) {
                val duration   = grandpa.spine.state.getAnimationDuration("sled_ride/cheer")
                // A slideFactor of 1.0 and a duration of 2 give a playDistance of 2000.
                val playDistance = slideFactor * duration * 1000
                grandpa.setSpinSpeed(playDistance)
                // Shifts grandpa backwards against his facing by a random amount between 0 and 200
                // + playDistance.
                grandpa.worldX -= Random.nextFloat() * (200f + playDistance) * grandpa.directionSign
                if (!hasTrack(1)) {
                    // Without a track 1, grandpa is moved back by the full playDistance before the
                    // cheer plays.
                    grandpa.worldX -= playDistance * grandpa.directionSign
                    playSledAnim("sled_ride/cheer")
                }
                playSledAnim("sled_ride/cheer")
                scheduleSlideEnd()
            } else {
                val duration   = grandpa.spine.state.getAnimationDuration(currentAnim)
                val playDistance = slideFactor * duration * 1000
                grandpa.setSpinSpeed(playDistance)
                if (!hasTrack(1)) grandpa.worldX -= playDistance * grandpa.directionSign
                playSledAnim(currentAnim)
            }
            onTick()
        }
    }

    override fun onUpdate(dt: Long) {
        if (falling) {
            // Friction is applied before the position update, so a stopping sled does not move on
            // the frame where its speed is clamped to zero.
            slideSpeed -= dt * friction
            if (slideSpeed < 0f) { slideSpeed = 0f; falling = false }
        }
        grandpa.worldX += grandpa.directionSign * slideSpeed * dt * Clock.scale()
        // After stopping, grandma keeps her previous position.
        if (grandpa.isFinished) { stop(); return }
        getGrandma().worldX = grandpa.worldX
        getGrandma().worldZ = grandpa.worldZ + 1f
    }

    override fun onFinish() {
        grandpa.bounds.copyFrom(grandpa.computeBounds())
        grandpa.releaseResources()
    }

    /**
     * pushing is set by the push variant or after the fall, and it keeps replaying the push on
     * both actors. Otherwise only grandpa replays currentAnim.
     */
    override fun updateAnimation() {
        if (pushing) playSledAnim("sled_ride/push") else playAnim(currentAnim)
    }

    override fun onVisibilityChanged(vis: Boolean) {
        if (isActive()) onTick()
    }

    private fun onTick() { }

    fun scheduleSlideEnd() {
        // The inner block is only scheduled once the fall block runs, so the push always comes
        // after the fall.
        schedule {
            falling = true
            playSledAnim("sled_ride/fall")
            schedule {
                // Moves grandpa 70 scaled units forward. falling is cleared so friction stops, and
                // the sled slides again at the push speed.
                grandpa.worldX += grandpa.directionSign * grandpa.getScaleToProjector() * 70f
                pushing    = true
                falling    = false
                slideSpeed = pushDistance
                playSledAnim("sled_ride/push")
            }
        }
    }

    /**
     * Grandma gets only the name, while grandpa's copy runs at animScale, which stays 1 unless the
     * push variant sampled it.
     */
    private fun playSledAnim(name: String) {
        getGrandma().playOnTrack(name)
        playAnimation(NamedAnimation(name).apply { speed = animScale })
    }

    companion object {
        /**
         * This is a companion var, so one value is shared by every instance.
         */
        private var pushDistance = 0.35f
        private val cheerRange   = FloatRange(0.5f, 1.5f)
    }
}
