/*
 * Runs grandpa's sunbathing. It only starts when he is not blocked, the temperature is at least
 * 16, the sun is above 15 degrees and there is no precipitation. SunbatheState picks a facing, a
 * start index and a target offset. Each updateAnimation round picks the next resting pose,
 * weighted by whether he lies on his stomach, until a stop request or elapsed time over 120 plays
 * the end. The listed animations are forced to speed 0.75, and the listener is removed on finish.
 */
package app.village

import action.AnimationAction
import action.NamedAnimation
import chance.WeightedRandom
import geom.Vector2
import motion.Direction
import scene.SceneEvent
import script.ActorDescriptor
import script.ActorDescriptor.ActorDescriptorBuilder
import script.SceneState
import kotlin.random.Random

/**
 * Grandpa sunbathes.
 *
 * Lifecycle:
 *  1. He starts with the sunbathe/start animation.
 *  2. He idles in one of several resting poses, sometimes rolling over.
 *  3. Once the elapsed time exceeds 120 he finishes with sunbathe/end
 *     and the activity ends.
 */
class GrandpaSunbathe : GrandpaBaseScene("grandpa_sunbathe"), ActorDescriptor.Listener {

    /**
     * Checked together with elapsed time; when true, the next round ends the activity.
     */
    private var wantsToStop = false

    private val fixedSpeed = 0.75f

    // Animations played at the fixed speed
    private val fixedSpeedAnims = arrayOf(
        "sunbathe/start", "sunbathe/end",
        "sunbathe/idle", "sunbathe/idle2",
        "sunbathe/idle_stomach",
        "sunbathe/rotation", "sunbathe/rotation2",
    )

    override val state: SceneState by lazy { SunbatheState() }

    // ── Activity interface ────────────────────────────────────────────────────

    override fun getWalkSpeed() = baseWalkSpeed * 2
    /**
     * Stomach poses and the rotations are never offered as base animations; all other names defer
     * to the parent.
     */
    override fun canPlayBaseAnim(baseAnim: String) =
        baseAnim !in listOf("sunbathe/idle_stomach", "sunbathe/rotation", "sunbathe/rotation2") &&
        super.canPlayBaseAnim(baseAnim)

    override fun canStart() =
        !playerState.isBlocked() &&
        playerState.temperature.value() >= 16f &&
        environment.sun().position.elevation > 15.0 &&
        !playerState.precipitation.isActive()

    override fun resetPose() { grandpa.setPose(grandpa.pose) }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onFinish() { eventBus.removeListener(this) }
    override fun onEvent(e: Any?) { onSunbatheEvent(e as ActorDescriptorBuilder) }
    fun onSunbatheEvent(e: ActorDescriptorBuilder) { }

    override fun startActivity() {
        setStandDirection(if (Random.nextBoolean()) Direction.LEFT else Direction.RIGHT)
        playAnimation(NamedAnimation("sunbathe/start"))
    }

    override fun updateAnimation() {
        // Rotation also counts as lying on the stomach, so the round after it follows the stomach
        // branch.
        val isStomach = ixriTix.trackAnimNames[0] in listOf("sunbathe/idle_stomach", "sunbathe/rotation")
        if (wantsToStop || elapsedTime > 120f) {
            // On the stomach he first rolls back with rotation2, then plays the end.
            if (isStomach) playAnimation(AnimationAction("sunbathe/rotation2"))
            playAnimation(AnimationAction("sunbathe/end"))
            finishAnimation()
        } else if (isStomach) {
            // choose between options: idle_stomach + rot2
            val weights = arrayOf(Pair(3.0f, 0), Pair(1.0f, 1))
            // Weights 3 to 1 give idle_stomach 75% and rotation2 25%.
            val idx = WeightedRandom(weights).pick()
            playAnimation(if (idx == 0) AnimationAction("sunbathe/idle_stomach")
                          else AnimationAction("sunbathe/rotation2"))
        } else {
            // Weights 2, 2 and 1 give each idle 40% and rotation 20%.
            playAnimation(AnimationAction(WeightedRandom.weighted(
                2f to "sunbathe/idle",
                2f to "sunbathe/idle2",
                1f to "sunbathe/rotation",
            )))
        }
    }

    override fun getWalkAnimation(animName: String, dwell: Boolean): String? {
        // The end animation maps to rotation/0 when dwelling, and to null otherwise.
        if (animName == "sunbathe/end") return if (dwell) "rotation/0" else null
        return super.getWalkAnimation(animName, dwell)
    }

    override fun getAnimSpeed(track: Int, name: String): Float {
        // Linear scan over the seven names; any match returns 0.75.
        for (a in fixedSpeedAnims) if (a == name) return fixedSpeed
        return super.getAnimSpeed(track, name)
    }

    // ── State ─────────────────────────────────────────────────────────────────

    private inner class SunbatheState : SceneState() {
        override val owner: SceneEvent get() = this@GrandpaSunbathe

        init {
            val rng = Random
            direction = if (rng.nextBoolean()) Direction.LEFT else Direction.RIGHT
            // ratio lies in the range 0.4 to 0.6.
            val ratio = 0.4f + rng.nextFloat() * 0.2f
            val target: Vector2
            // Three equally likely start points. The first two aim along the vector between two
            // bones, scaled by ratio, so a ratio of 0.5 gives the midpoint.
            when (rng.nextInt(3)) {
                0 -> {
                    startIndex = 0
                    target = (bones[52].toVector() - bones[startIndex].toVector()) * ratio
                }
                1 -> {
                    startIndex = 52
                    target = (bones[50].toVector() - bones[52].toVector()) * ratio
                }
                else -> {
                    startIndex = 46
                    // A purely horizontal offset of 60 to 90.
                    target = Vector2(ratio * 150f, 0f)
                }
            }
            this.target = target
        }
    }
}
