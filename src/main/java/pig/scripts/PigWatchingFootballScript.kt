/*
 * Runs a pig watching a football match as a series of turns: each doStep plays random goal,
 * reaction and loop animations and keeps a home and away score. A score overlay and a one-off
 * commercial run as nested spine animations, and the match ends with a result animation and a run
 * away. FootballPigSetup picks where the pig spawns and creates the script, while doStart and
 * doFinish toggle the pig's watching flag.
 */
package pig.scripts

import actions.SpineAnimation
import walk.ScriptWalkTo
import scene.SceneEvent
import kotlin.random.Random
import motion.Direction
import naming.NameSeries
import pigcore.PigBaseScript
import pigcore.PigPose
import placement.PlacementRule
import chance.IndexPicker
import road.RoadLayout
import rs.lib.mp.spine.SpineTrackEntry
import script.ScriptSpawnConfig
import geom.Vector2

class PigWatchingFootballScript() : PigBaseScript("ScriptPigWatchingFootball") {
    init {
        setKeepAlive(true)
    }

    /**
     * Turns counted by doStep; it drives the end check and the commercial start.
     */
    private var turnCount = 0
    /**
     * Goals per side, at most 3, since a match that reaches 3 ends on the next turn before another
     * goal; the values index scoreAttachments.
     */
    private var homeScore = 0
    private var awayScore = 0
    private var commercialStarted = false

    val pig: Pig
        get() = getVillage().getPig()

    override fun onSpineEvent(track: SpineTrackEntry, eventName: String) {
        var soundName: String? = null
        // Maps spine events to sounds: 'oink_x' plays 'village/oink_x', 'whistle' plays
        // 'village/whistle', 'match_1b' plays 'village/match_1.ogg', and other events stay silent.
        if (eventName.startsWith("oink_") || eventName == "whistle") {
            soundName = "village/" + eventName
        }
        if (eventName.startsWith("match_")) {
            soundName = eventName
            if ("match_1b" == eventName) soundName = "match_1"
            soundName = "village/$soundName.ogg"
        }
        if (soundName != null) {
            getSoundPlayer().play(soundName, volume = 1f)
        }
    }

    override fun doStep() {
        turnCount++
        if ((turnCount > 7 && Random.nextFloat() < 0.5) || homeScore == 3 || awayScore == 3) {
            // The match ends after turn 7 with a 50% chance per turn, or when either side has 3;
            // the result animation follows the score.
            if (homeScore > awayScore) {
                playAnimation("scene/football/end_win")
            } else if (homeScore < awayScore) {
                playAnimation("scene/football/end_loose")
            } else {
                playAnimation("scene/football/end_draw")
            }
            pig.setGait("run")
            var action = ScriptWalkTo()
            action.setRunning(true)
            launch(action)
            // Returning here means no more animations are queued this turn.
            finish()
            return
        }

        // The commercial is added once, on the first turn after the third.
        if (turnCount > 3 && !commercialStarted) {
            commercialStarted = true
            add(CommercialAnim())
        }

        // 80% of turns score a goal, split evenly home and away; the kick-bucket animation can be
        // picked for a home goal and still counts it.
        if (Random.nextFloat() < 0.8f) {
            var anim = "scene/football/penalty_hangup_kick_bucket"
            if (Random.nextFloat() < 0.5f) {
                if (Random.nextFloat() < 0.3f) {
                    if (Random.nextFloat() < 0.2f) {
                        anim = "scene/football/penalty_hangup_kick_bucket"
                    } else {
                        anim = goalWinSingle.random(Random)
                    }
                } else {
                    anim = goalWinAnims.random(Random)
                }
                playAnimation(anim)
                homeScore++
            } else {
                if (Random.nextFloat() < 0.3f) {
                    anim = goalLoseSingle.random(Random)
                } else {
                    anim = goalLoseAnims.random(Random)
                }
                playAnimation(anim)
                awayScore++
            }
            // The score overlay shows the updated scores.
            if (homeScore == awayScore) {
                add(ScoreAnim("scene/football/score_draw"))
            } else if (homeScore > awayScore) {
                add(ScoreAnim("scene/football/score_win"))
            } else {
                add(ScoreAnim("scene/football/score_lose"))
            }
        } else {
            // No goal: a win reaction, or a lose reaction or kick-bucket, with no score change.
            if (Random.nextFloat() < 0.5f) {
                playAnimation(winAnims.random(Random))
            } else {
                if (Random.nextFloat() < 0.2f) {
                    playAnimation("scene/football/penalty_hangup_kick_bucket")
                } else {
                    playAnimation(loseAnims.random(Random))
                }
            }
        }
        // An extra loop animation plays on half of all turns.
        if (Random.nextFloat() < 0.5f) {
            playAnimation(loopAnims.random(Random))
        }
    }

    override fun doFinish() {
        pig.setWatchingFootball(false)
    }

    override fun doStart() {
        pig.setWatchingFootball(true)
        if (!pig.isReset()) {
            pig.reset()
        }
        // Scales the bone's X by the direction sign so it follows the pig's facing.
        pig.getSkeleton().setBoneScale("ipad_swap", Vector2(pig.getDirectionSign(), 1f))
        // Without start flag 1 the pig animates into sitting and plays the start animation; with
        // it the pose is set directly.
        if (!hasStartFlag(1)) {
            add(PigChangePoseAction(PigPose.SIT))
            playAnimation("scene/football/start")
        } else {
            pig.setPose(PigPose.SIT)
        }
    }


    inner class CommercialAnim : SpineAnimation(commercialLong2Anim) {
        private var commercialFrameIndex: Int = 0

        override fun onStart() {
        }

        override fun onFinish() {
            pig.getSkeleton().setAttachment("score_right", "")
            pig.getSkeleton().setAttachment("score_left", "")
        }

        /**
         * Frames up to 60 are slot 0, up to 143 slot 1, and later ones slot 2; a missing track
         * reads as frame -1, slot 0. Since the field starts at 0, the picture first swaps after
         * frame 60, then after 143, each time to a randomly picked commercial attachment.
         */
        override fun onUpdate() {
            var picker = IndexPicker(PigWatchingFootballScript.commercialAttachments.size)
            var track = getTrackEntry()
            var frame: Int = track?.getCurrentFrame() ?: -1
            // the commercial picture changes after frames 60 and 143
            var index = 2
            if (frame <= 143) {
                index = 1
                if (frame <= 60) {
                    index = 0
                }
            }
            if (commercialFrameIndex != index) {
                commercialFrameIndex = index
                pig.getSkeleton().setAttachment("commercial", PigWatchingFootballScript.commercialAttachments[picker.next()])
            }
        }
    }

    inner class ScoreAnim : SpineAnimation {
        constructor(animName: String) : super(animName) {
        }

        override fun onFinish() {
            pig.getSkeleton().setAttachment("score_right", "")
            pig.getSkeleton().setAttachment("score_left", "")
        }

        /**
         * Scores are read when the animation starts, not when it was queued.
         */
        override fun onStart() {
            pig.getSkeleton().setAttachment("score_right", scoreAttachments[homeScore])
            pig.getSkeleton().setAttachment("score_left", scoreAttachments[awayScore])
        }

    }

    companion object {
        private val scoreAttachments = NameSeries.numbered("score_", 4, 0)

        private val commercialAttachments = NameSeries.numbered("commercial_", 7, 1)

        private val winAnims = NameSeries.numbered("scene/football/win_", 1, 1)

        private val loseAnims = NameSeries.numbered("scene/football/lose_", 2, 1)

        private val goalWinAnims = arrayOf("scene/football/goal_win_2", "scene/football/goal_win_3")

        private val goalLoseAnims = arrayOf("scene/football/goal_lose_2", "scene/football/goal_lose_3")

        private val goalWinSingle = arrayOf("scene/football/goal_win_1")

        private val goalLoseSingle = arrayOf("scene/football/goal_lose_1")

        private val loopAnims = NameSeries.numbered("scene/football/loop_", 7, 1)

        private val commercialShortAnim = "scene/football/commercial_short"

        private val commercialLongAnim = "scene/football/commercial_long"

        private val commercialLong2Anim = "scene/football/commercial_long2"
    }

    /**
     * Spawns the pig 250 units beyond the position found for the lane, offset in the spawn
     * direction; above the road, fixed X values of 150 for LEFT or -450 otherwise replace that.
     */
    class FootballPigSetup(pig: Pig) : ScriptSpawnConfig() {
        init {
            setSpawnDirection(Direction.random())
            var side = if (PlacementRule.preferBelowRoad()) RoadLayout.Side.BELOW_ROAD else RoadLayout.Side.ABOVE_ROAD
            setSpawnSide(side)
            var lane = pig.getLandscapeView().getRoads().getLane(getSpawnSide())
            setSpawnX(pig.findX(Direction.side(getSpawnDirection()), lane.getZ()) + Direction.sign(getSpawnDirection()) * 250.0f)
            if (!PlacementRule.preferBelowRoad()) {
                setSpawnX(if (getSpawnDirection() == Direction.LEFT) 150.0f else -450.0f)
            }
            setValid(true)
        }

        /**
         * Each spawn gets a fresh script.
         */
        override fun createScript(): SceneEvent {
            return PigWatchingFootballScript()
        }
    }
}
