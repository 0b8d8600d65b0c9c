/*
 * Drives grandpa mowing the lawn in lines. doStart installs a speed function on the animator,
 * walks him out from HOME_NODE by a random share of the offset toward node 52, and sometimes
 * queues an early give-up sequence. Whenever the queue empties, onQueueEmpty plans the next
 * stretch: start mowing, keep mowing, or turn and begin a new line once he is more than 125 units
 * from the line start, sometimes stopping to wipe sweat. MowAction moves the actor until it has
 * covered its distance. mowerPos, lineStartPos and mowerShown are the state these actions share.
 */
package app.village

import action.Action
import action.AnimationAction
import action.WaitAction
import behavior.PauseAction
import behavior.PlaybackAction
import behavior.ScriptWait
import behavior.StopAction
import location.TurnAction
import gait.AnimationParams
import geom.Vector2
import rs.core.MpLogger
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineTrackEntry
import script.ActorDescriptor
import scene.IdleAction
import naming.NameSeries
import chance.WeightedRandom
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

class GrandpaMowScene : GrandpaBaseScene("grandpa_mow"), ActorDescriptor.Listener {
    private var mowerShown = false
    private var mowing = false
    private var mowerPos = Vector2(0F, 0F)
    private var lineStartPos = Vector2(0F, 0F)

    override fun onQueueEmpty() {
        // True when track 0 is currently playing MOW, meaning a mowing line is already under way.
        val isMowing = setOf(MOW).contains(getAnimator().getTrackNames()[0])
        // When mowing is set or currentSpeed exceeds 180, the else branch wraps up with the finish
        // animation, playback, stop, return and idle actions.
        if (!mowing && !(currentSpeed > 180F)) {
            // the more tired grandpa is, the more likely he stops to wipe off sweat
            val sweating = sqrt(grandpaCondition.getFatigue()) > getRandom().nextFloat() && !MpLogger.rd
            if (isMowing) {
                // Distance from where the current line began. BeginLineAction sets lineStartPos.
                val dx = getActor().worldX - lineStartPos.getValues()[0]
                // Direction 2 turns to 1 and direction 1 turns to 2. For example, a line started
                // at x 300 and now at x 430 gives dx 130, which is over 125, so he turns.
                // BeginLineAction then resets the reference point for the next check.
                if (getActor().direction == 2 && abs(dx) > 125) {
                    if (sweating) addAction(AnimationAction(MOW_SWEAT))
                    addAction(TurnAction(1))

                    addAction(BeginLineAction())
                    addAction(MowAction(150))
                } else if (getActor().direction == 1 && abs(dx) > 125) {
                    if (sweating) addAction(AnimationAction(MOW_SWEAT))
                    addAction(TurnAction(2))
                    addAction(BeginLineAction())
                    addAction(MowAction(150))
                } else {
                    // Sweating mid-line splits the 150-unit run into two 75-unit MowActions with
                    // the sweat animation between them, so the distance covered stays 150.
                    if (sweating) {
                        addAction(MowAction(75))
                        addAction(AnimationAction(MOW_SWEAT))
                        addAction(MowAction(75))
                    } else addAction(MowAction(150))
                }
            } else {
                // First plan of the scene: the mower prop action, the start animation, then the
                // line start is recorded before the first mow.
                addAction(ShowMowerAction(false))
                addAction(AnimationAction(MOW_START))
                addAction(BeginLineAction())
                if (sweating) {
                    addAction(MowAction(75))
                    addAction(AnimationAction(MOW_SWEAT))
                    addAction(MowAction(75))
                } else {
                    addAction(MowAction(150))
                }
            }
        } else {
            addAction(AnimationAction(MOW_FINISH))
            addAction(ShowMowerAction(true))
            addAction(PlaybackAction(2))
            addAction(StopAction())
            addAction(createReturnAction())
            addAction(IdleAction())
        }
    }

    override fun doStart() {
        // The animator asks getMowSpeed for every animation, and it returns NaN for anything other
        // than MOW.
        getAnimator().setSpeedFunction { anim: String, t: Float -> this.getMowSpeed(anim, t) }
        // len is uniform in [0.4, 0.6).
        val len = 0.4F + 0.2F * getRandom().nextFloat()
        // The offset from the home node is node 52 minus node 2, scaled by len, so
        // len 0.5 gives half of that difference.
        val targetPos = getPathGraph().getNode(52).getPosition().sub(getPathGraph().getNode(HOME_NODE).getPosition()).scale(len)
        // On a restart with state 1 already set, he is placed straight at the target offset from
        // HOME_NODE and nothing is queued.
        if (hasState(1)) {
            placeAt(HOME_NODE, targetPos)
            setState(1)
            return
        }
        setState(1)
        // Roughly one start in five (nextInt(5) == 0), and never while MpLogger.rd is set, queues
        // scheduleMowSequence ahead of the mower and walk actions.
        if (getRandom().nextInt(5) == 0 && !MpLogger.rd) {
            scheduleMowSequence()
        }
        addAction(ShowMowerAction(true))
        prepare()
        val walk = ScriptWait(HOME_NODE)
        walk.setTarget(Vector2(targetPos))
        addAction(walk)
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Leaving MOW_FINISH blends over 0.1, and entering MOW_START cuts in with no mix.
        if (setOf(MOW_FINISH).contains(cur)) return 0.1F
        if (setOf(MOW_START).contains(next)) return 0F
        return super.getMixDuration(cur, next)
    }

    override fun getTurnAnimation(walkAnim: String, back: Boolean): String? {
        return when (walkAnim) {
            // These walk animations get a turn animation only when turning back; forward turns
            // return null, and any other animation defers to the parent.
            WALK -> if (back) "mow/rotation" else null
            MOWING, MOW_SWEAT -> if (back) "mow/rotation" else null
            MOOD_SEEING_LATER, MOW_FINISH -> if (back) "rotation/0" else null
            else -> super.getTurnAnimation(walkAnim, back)
        }
    }

    private fun scheduleMowSequence() {
        prepare()
        // StretchAction is queued only when grandpa is rested and the character is not busy.
        if (grandpaCondition.isRested() && !getCharacter().isBusy()) {
            addAction(StretchAction())
        }
        addAction(PauseAction())
        addAction(AnimationAction(MOOD_SEEING_LATER))
        addAction(TurnAction(1))
        addAction(StopAction())
        addAction(createReturnAction())
        addAction(WaitAction(1000L))
    }

    // the mower only moves during the pushing part of the mow loop
    private fun getMowSpeed(name: String, progress: Float): Float {
        // checkNotNull throws if track 0 has no current entry.
        val entry = checkNotNull(getSpineObject().state.getCurrent(0))
        // The modulo keeps only the position within the current loop. For example, trackTime 3.5
        // over duration 2 gives 0.75, which lies inside the push window, so the speed is 0.44; at
        // 0.3 the speed is 0.
        val ratio = (entry.trackTime / entry.trackDuration) % 1
        return if (name == MOW) if (ratio in 0.59574467F..0.85106385F) 0.44000003F else 0.0f else Float.NaN
    }

    private fun showMower(value: Boolean) {
        mowerShown = value
        if (mowerShown) {
            // The fixed offset (-30, 90) is rotated by -162 before being passed as the prop's
            // attach offset.
            val attachOffset = Vector2(-30F, 90F).rotate(-162F)
            getCharacter().attachProp(1, 1, "mower",
                null,
                0F, -1F,
                attachOffset,
                Vector2(0F),
                0F, 162F
            )
        } else {
            getCharacter().detachProp("mower")
        }
    }

    override fun isAvailable(): Boolean {
        // Available only in daytime during the "summer" or "autumn" season.
        return getEnvironment().isDaytime() && (getSeasonId() == "summer" || getSeasonId() == "autumn")
    }

    fun handleEvent(event: ActorDescriptor.ActorDescriptorBuilder) {

    }

    override fun onEvent(e: Any?) {
        // e is cast unchecked, so a null or any other type throws; handleEvent does nothing with
        // the builder.
        handleEvent(e as ActorDescriptor.ActorDescriptorBuilder)
    }

    override fun doInit() {
        super.doInit()
        val landscapeSprite = getVillage().getLandscape()
        landscapeSprite.preloadAnimation("grandpa", "mower", "animation", 1F)
    }

    override fun doFinish() {
        super.doFinish()
        // The scene stops listening to the actor descriptor and detaches the mower prop when it
        // finishes.
        getActorDescriptor().removeListener(this)
        showMower(false)
    }

    inner class MowAction(private val steps: Int) : Action() {
        private val label = "mows($steps)"

        override fun getName(): String {
            return label
        }

        override fun onStart() {
            // Records where this run began; onTick finishes once the actor's x is steps units away
            // from this point.
            mowerPos = getActorPosition()
            val te = getTracks().setAnimation(0,
                AnimationParams(MOWING, true, mixDuration = 0F)
            )
            // One mow sound is played at the start. The listener plays another on every COMPLETE
            // event of the looping mow track.
            getSoundPlayer().play(WeightedRandom.pick(mowSoundIds) + ".ogg", volume = 1.0f)
            checkNotNull(te)
            te.setListener { state: SpineAnimationState, type: Int, entry: SpineTrackEntry, event: String -> this.playMowStep(1.0f, state, type, entry, event) }
        }

        override fun onTick(dt: Float) {
            // The speed cap is the gait's max speed once the animator reports a positive walk
            // speed, and 6 otherwise; movement is only along x, signed by the rounded direction
            // factor.
            val d = getDirectionFactor().roundToInt()
            val walkSpeed = getAnimator().getWalkSpeed()
            var speed = 6F
            if (walkSpeed > 0F) {
                speed = getGait().getMaxSpeed()
            }
            getGait().move(Vector2(d * walkSpeed, 0F), speed, dt)
            val diff = abs(getTargetActor().worldX - mowerPos.getValues()[0])
            // The action finishes when mowing is set, when currentSpeed exceeds 180, or when the
            // actor has moved steps units. For example, with steps 150, a start at x 200 and the
            // actor now at x 351 give diff 151, so it finishes.
            if (!mowing && !(currentSpeed > 180F) &&
                !(diff >= steps)) return
            finish()
        }

        private fun playMowStep(volume: Float, state: SpineAnimationState, type: Int, entry: SpineTrackEntry, event: String) {
            if (type == SpineTrackEntry.COMPLETE) {
                getSoundPlayer().play(WeightedRandom.pick(mowSoundIds) + ".ogg", volume = volume)
            }
        }
    }

    inner class ShowMowerAction(private val visible: Boolean) : Action() {
        private val label = "showMower"

        override fun getName(): String {
            return label
        }

        override fun onStart() {
            showMower(visible)
            finish()
        }
    }

    inner class BeginLineAction : Action() {
        private val label = "beginLine"

        override fun getName(): String {
            return label
        }

        override fun onStart() {
            // onQueueEmpty measures its 125-unit line-length check from this point.
            this@GrandpaMowScene.lineStartPos = getActorPosition()
            finish()
        }
    }

    companion object {
        private const val WALK = "walk/0"
        private const val MOW = "mow/mow"
        /**
         * MOW and MOWING are the same string, so the loop that MowAction starts is the one
         * isMowing and getMowSpeed recognise.
         */
        private const val MOWING = "mow/mow"
        private const val MOW_SWEAT = "mow/mow_sweat"
        private const val MOW_START = "mow/mow_start2"
        private const val MOW_FINISH = "mow/mow_finish2"
        private const val MOOD_SEEING_LATER = "mini_scene/forgot_something"
        private val mowSoundIds = NameSeries.generate("mow_", 5, 1)
    }
}
