package app.village

import action.NamedAnimation
import naming.NameSeries
import chance.WeightedRandom
import loop.AnimLoopAction
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneEvent
import script.SceneState
import motion.Direction
import kotlin.random.Random

/**
 * Grandpa plays football.
 *
 * Each round he keeps the ball up either with his foot or with his head:
 *  - While on the foot there is a 10 % chance of a "space kick",
 *    otherwise a 40 % chance of switching to the head.
 *  - From the head he switches back to the foot and plays the foot loop,
 *    sometimes followed by a kick_ass or kick_heel animation.
 *  - After more than three rounds each round has a 30 % chance of playing
 *    a finish animation, which ends the activity.
 */
class GrandpaFootball : GrandpaBaseScene("grandpa_football") {

    private var kickCount = 0

    override val state: SceneState by lazy { FootballState() }

    private var kickStyle = KickStyle.FOOT

    init {
        setActivityTag("activity_football")
    }

    /**
     * Excluding every base animation keeps other body animations from interrupting the ball
     * sequences.
     */
    override fun canPlayBaseAnim(baseAnim: String) = false  // no base animations during football

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun startActivity() {
        ixriTix.clearTrack(3)
        ixriTix.clearTrack(4)
        if (!hasTrack(1)) playAnim("football/start")
    }

    override fun onAnimationEvent(track: SpineTrackEntry, eventName: String) {
        val trackAnim = track.animationName
        eventSounds[eventName]?.let { soundAssetId ->
            val volume = when {
                // Kick and header sounds are quieter. A header during the space-kick ending keeps
                // full volume and swaps its sound for a hard hit.
                eventName == "kick" -> 0.2f
                eventName == "header" && trackAnim != "football/space_kick/end" -> 0.1f
                else -> 1f
            }
            val actualAssetId =
                if (trackAnim == "football/space_kick/end" && eventName == "header") "village/snowball_hit_hard"
                else soundAssetId
            soundActor.play(actualAssetId, volume = volume)
        }
    }

    override fun updateAnimation() {
        // Randomly decide finishing
        if (++kickCount > 3 && Random.nextFloat() < 0.3f) {
            // From the head he first returns to the foot, so every finish animation starts from
            // the foot pose.
            if (kickStyle == KickStyle.HEAD) playAnim("football/head_to_foot")
            playAnim(finishAnims.random(Random))
            finishAnimation()
            return
        }

        // Space kick
        if (kickStyle == KickStyle.FOOT && Random.nextFloat() < 0.1f) {
            playAnim("football/space_kick/start")
            playAnim("football/space_kick/wait_ball")
            if (Random.nextFloat() < 0.5f) playAnim("football/space_kick/call_phone")
            val spaceKickEnd = NamedAnimation("football/space_kick/end")
            // Back to idle once the space kick ends, since it has no loop of its own.
            spaceKickEnd.setCallback { ixriTix.resetToIdle() }
            playAnimation(spaceKickEnd)
            // The style stays on the foot, so the next round may space-kick again.
            kickStyle = KickStyle.FOOT
            return
        }

        // Switch to head kick
        if (kickStyle == KickStyle.FOOT && Random.nextFloat() < 0.4f) {
            kickStyle = KickStyle.HEAD
            playAnim(if (Random.nextFloat() < 0.5f) "football/foot_to_head_mega" else "football/foot_to_head")
            val headLoop = AnimLoopAction(loopHeadAnims.random(Random))
            // He juggles one head loop at half speed and stays on the head until the next round.
            headLoop.setLoops(1)
            headLoop.setSpeed(0.5f)
            playLoop(headLoop)
            return
        }

        // Switch back to foot then play loop
        if (kickStyle == KickStyle.HEAD) {
            kickStyle = KickStyle.FOOT
            playAnim("football/head_to_foot")
        }
        val footLoop = AnimLoopAction("football/loop_foot")
        footLoop.setLoops(1)
        footLoop.setSpeed(0.8f)
        playLoop(footLoop)

        // About 80 % of foot loops are followed by a kick, so kick_ass and kick_heel each play
        // about 40 % of the time.
        if (Random.nextFloat() < 0.8f) {
            playAnim(if (Random.nextFloat() < 0.5f) "football/kick_ass" else "football/kick_heel")
        }
    }

    // ── State ─────────────────────────────────────────────────────────────────

    private inner class FootballState : SceneState() {
        init {
            startIndex = WeightedRandom.choose(arrayOf(5, 46))
            direction  = Direction.pick()
            isLoop     = false
        }
        override val owner: SceneEvent get() = this@GrandpaFootball
    }

    // ── Types ─────────────────────────────────────────────────────────────────

    private enum class KickStyle { FOOT, HEAD }

    // ── Companion ─────────────────────────────────────────────────────────────

    companion object {
        private val eventSounds = mapOf(
            "kick"       to "core/soccer_kick",
            "power_kick" to "core/soccer_kick",
            "kick_ass"   to "village/boing",
            "header"     to "core/soccer_kick",
            "ask"        to "village/grandpa_football_ask_long",
            "reply"      to "village/alien_reply",
            "tap"        to "village/feature_phone_tap",
            "fall"       to "village/snowball_hit_hard",
        )

        private val loopHeadAnims = NameSeries.numbered("football/loop_head_", 2, 1)
        private val finishAnims   = NameSeries.numbered("football/finish_", 2, 1)
    }
}
