/*
 * Runs grandpa's winter ice-fishing scene: doStart prepares sounds, marks the descriptor "fishing"
 * and queues an intro, then each selectNextAction call draws a random idle, sleep, fail or catch
 * until the session length passes and finishFishing queues the exit. The inner actions play Spine
 * animations on track 0, put fish or garbage into skeleton slots and map animation events to the
 * prepared sounds. onActionFinish empties those slots after each action. A visitor's interaction
 * request is answered only while "fishing_sleep" is set.
 */
package app.village

import action.ScriptAction
import action.SpineAnimationAction
import color.ColorTransforms
import color.Pulse
import creature.Visitor
import geom.Color4
import geom.Vector2
import util.MathUtil
import behavior.PlaybackAction
import behavior.StopAction
import script.ActorDescriptor
import scene.IdleAction
import scene.LandscapeComponent
import script.SceneActions
import sound.Sound
import location.TurnAction
import motion.Direction
import rs.lib.mp.spine.SpineTrackEntry
import kotlin.random.Random

class GrandpaWinterFishingScene : GrandpaBaseScene("grandpa_winter_fishing"),
    ActorDescriptor.Listener {

    /**
     * Fish attachment picked by the latest success animation; tick reads it to decide whether to
     * run the gold glow.
     */
    private var fishType: String = ""

    private lateinit var soundFloat: Sound

    private lateinit var soundFishBucket: Sound

    private lateinit var soundDrinkingCola: Sound

    private lateinit var soundCan: Sound

    private lateinit var soundTwitch: Sound

    /**
     * Set by a visitor interaction and never cleared in this class.
     */
    private var interacted: Boolean = false

    override fun getMixDuration(cur: String, next: String): Float {
        // A zero mix makes these four animations cut in at once instead of blending from the
        // previous one.
        return if (arrayOf("fishing/winter/start", "fishing/winter/success", "fishing/winter/fail", "fishing/winter/fail_cola").contains(
                next
            )
        ) {
            0.0f
        } else {
            super.getMixDuration(cur, next)
        }
    }

    override fun isAvailable(): Boolean {
        return !this.getEnvironment().isBlocked() && getSeasonId() == "winter"
    }

    override fun canPlayBaseAnim(baseAnim: String): Boolean {
        return false
    }

    override fun selectNextAction() {
        // Once past the session length the "fishing" state is removed and finishFishing queues the
        // exit actions.
        if (this.elapsedTime > FishingParams.getSessionLength()) {
            getDescriptor().removeState("fishing")
            this.finishFishing()
            return
        }
        if (getDescriptor().hasState("fishing_sleep")) {
            // While asleep, sleep continues at 80% per call, or on every call once interacted is
            // set; otherwise finishSleep queues the wake-up and this same call goes on to pick the
            // next action.
            if (this.interacted || Random.nextFloat() < 0.8f) {
                runAction(SleepAnimation())
                return
            }
            this.finishSleep()
        }
        // The chained draws give per call: idle 0.5, sleep 0.5*0.3 = 0.15, cola fail
        // 0.5*0.7*0.3*0.3 ≈ 0.032, plain fail 0.5*0.7*0.3*0.7 ≈ 0.074 and success 0.5*0.7*0.7 =
        // 0.245.
        if (Random.nextFloat() < 0.5f) {
            runAction(AnimationAction("fishing/winter/idle"))
            return
        }
        if (Random.nextFloat() < 0.3f) {
            this.startSleep()
            return
        }
        if (Random.nextFloat() < 0.3f) {
            if (Random.nextFloat() < 0.3f) {
                runAction(FailAnimation("fishing/winter/fail_cola"))
                return
            }
            runAction(FailAnimation("fishing/winter/fail"))
            return
        }
        runAction(AnimationAction("fishing/winter/success"))
    }

    override fun onInit() {
        super.onInit()
        // The bucket skeleton loads hidden, and onReady adds it to the container only if the
        // context was not disposed while it loaded.
        val bucket = LandscapeComponent(getSpineContext())
        bucket.setVisible(false)
        bucket.setName("bucket")
        bucket.setSkeletonDir("grandpa")
        bucket.setAtlasDir("grandpa")
        bucket.setSkeletonFiles(arrayOf("bucket.skel"))
        bucket.setAnimationDir("animation")
        bucket.setScale(1.0f)
        bucket.onReady { if (!this.getContext().disposed) { this.getContext().getContainer().addChild(bucket) } }
    }

    override fun onActionFinish(finished: ScriptAction) {
        // Emptying these slots after every action keeps a caught fish, garbage or glare from
        // showing in the next animation.
        this.getSkeleton().setAttachment("garbage", "")
        this.getSkeleton().setAttachment("fish", "")
        this.getSkeleton().setAttachment("fx_0003_glare_3", "")
        super.onActionFinish(finished)
    }

    override fun doDispose() {
        // Relies on doStart having run, since the five lateinit sounds are only assigned there.
        this.requireIxriTix().detach("bucket")
        this.soundDrinkingCola.dispose()
        this.soundFishBucket.dispose()
        this.soundCan.dispose()
        this.soundFloat.dispose()
        this.soundTwitch.dispose()
    }

    override fun doDetach() {
        this.getDescriptor().removeListener(this)
    }

    /**
     * The untyped overload casts every event to ActorDescriptorBuilder before handling it.
     */
    override fun onEvent(e: Any?) = onEvent(e as ActorDescriptor.ActorDescriptorBuilder)
    fun onEvent(event: ActorDescriptor.ActorDescriptorBuilder) {
        // Only interaction requests count; a missing sender throws, and any sender that is not a
        // Visitor is ignored.
        if (event.type != "interaction_request") return
        val sender = event.getSender() ?: throw IllegalStateException("Required value was null.")
        if (sender !is Visitor) return
        this.interacted = true
        // The request must arrive while "fishing_sleep" is set or this check throws; the reply
        // goes back through the descriptor.
        if (!this.getDescriptor().hasState("fishing_sleep")) throw IllegalStateException("Check failed.")
        this.getDescriptor().dispatch(ActorDescriptor.ActorDescriptorBuilder("interaction_response", this, 1))
    }

    override fun doAttach() {
        // doAttach and doDetach pair this registration, so requests reach onEvent only while
        // attached.
        this.getDescriptor().addListener("interaction_request", this)
    }

    override fun doStart() {
        // Each sound is fetched and prepared once here; doDispose releases all five.
        this.soundFloat = this.getContext().getSoundManager().getSound("village/float.ogg").apply { prepare() }
        this.soundFishBucket = this.getContext().getSoundManager().getSound("village/fish_bucket.ogg").apply { prepare() }
        this.soundDrinkingCola = this.getContext().getSoundManager().getSound("village/drinking_cola.ogg").apply { prepare() }
        this.soundCan = this.getContext().getSoundManager().getSound("village/can.ogg").apply { prepare() }
        this.soundTwitch = this.getContext().getSoundManager().getSound("village/fish_twitch_loop.ogg").apply { prepare() }
        this.getDescriptor().dispatch(SceneActions.StateEvent("fishing"))
        // With stage 1 present the scene resumes at 40 and skips the intro; otherwise the bucket
        // is attached, the pose reset and the intro animations queued in order.
        if (this.hasStage(1)) {
            this.resumeAt(40)
            this.setStage(1)
            return
        }
        // The start animation detaches this bucket again, and the finish animation re-attaches it.
        this.ixriTix.attach(2, 2, "bucket", null, 0.0f, 1.0f, Vector2(0.0f, -40.0f))
        this.resetPose()
        runAction(PlaybackAction(40))
        runAction(TurnAction(Direction.LEFT))
        runAction(AnimationAction("fishing/winter/start"))
        runAction(AnimationAction("fishing/winter/drill_hole"))
        runAction(AnimationAction("fishing/winter/start_2"))
    }

    private fun finishFishing() {
        runAction(AnimationAction("fishing/winter/finish"))
        runAction(PlaybackAction(2))
        runAction(StopAction())
        runAction(this.createLeaveAction())
        runAction(IdleAction())
    }

    private fun finishSleep() {
        // The state goes first so later selectNextAction calls no longer take the sleep branch.
        this.getDescriptor().removeState("fishing_sleep")
        this.runAnimation("fishing/winter/sleep/finish")
    }

    private fun startSleep() {
        // Once this state is set, the next selectNextAction takes the sleep branch and onEvent
        // accepts interaction requests.
        this.getDescriptor().dispatch(SceneActions.StateEvent("fishing_sleep"))
        this.runAnimation("fishing/winter/sleep/start")
    }

    inner class AnimationAction(private val animationName: String) : ScriptAction() {
        /**
         * Named after its animation, e.g. "action(fishing/winter/idle)".
         */
        private val actionName = "action($animationName)"

        override fun start() {
            // Plays once on track 0 without looping; a null entry throws.
            val entry = getAnimator().setAnimation(0, animationName, false)
                ?: throw IllegalStateException("Required value was null.")
            if (animationName == "fishing/winter/start") {
                ixriTix.detach("bucket")
                return
            }
            if (animationName == "fishing/winter/success") {
                // A fresh fish is drawn for every catch and shown in the "fish" slot; the listener
                // plays sounds for "water_catch", "snd" and "bucket" at volumes 2, 2 and 4.
                fishType = FishingParams.getFishNames().random(Random)
                entry.setListener { _, type, _, name ->
                    if (type == SpineTrackEntry.EVENT) {
                        when (name) {
                            "water_catch" -> getSoundPlayer().play(soundFloat, volume = 2.0f)
                            "snd" -> getSoundPlayer().play(soundTwitch, volume = 2.0f)
                            "bucket" -> getSoundPlayer().play(soundFishBucket, volume = 4.0f)
                        }
                    }
                }
                getSkeleton().setAttachment("fish", fishType)
                // The glare attachment is shown only when the picked fish is the fish name list's
                // last name, the gold fish.
                if (fishType == FishingParams.getFishNames().last()) {
                    getSkeleton().setAttachment("fx_0003_glare_3", "fx_0003_glare_1")
                }
            }
        }

        override fun tick(delta: Float) {
            // The gold fish is coloured in two passes each tick: the fish and glare slots get the
            // "light" transform with a pulsing alpha, then the whole skeleton gets the "ground"
            // light plus a golden glow.
            if (animationName == "fishing/winter/success" && fishType == "gold_fish") {
                // 185 / 30 ≈ 6.17 of track time; the fish and glare slot colours are only set
                // before that point.
                val glareEnd = 185 / 30.0f
                val entry = getAnimationState().getTrackEntry(0)
                    ?: throw IllegalStateException("Required value was null.")
                val pulse = Pulse.compute(elapsedTime, 60.0f, 0.5f)
                val baseTransform = ColorTransforms.copy(getSkeleton().requestColorTransform())
                getView().getLight().apply(baseTransform, getActor().getDistanceMeters(), "light")
                val fishTransform = ColorTransforms.multiply(baseTransform, Color4(1.0f, 1.0f, 1.0f, pulse))
                val trackTime = entry.getTrackTime()
                if (trackTime < glareEnd) {
                    // The glare keeps 75% of the fish's pulsing alpha, e.g. 0.75 when pulse is 1.
                    val glareTransform = ColorTransforms.multiply(fishTransform, Color4(1.0f, 1.0f, 1.0f, 0.75f))
                    getSkeleton().setSlotColorTransform("fish", fishTransform, true)
                    getSkeleton().setSlotColorTransform("fx_0003_glare_3", glareTransform, true)
                }
                // fade rises from 0 at 64 / 30 ≈ 2.13 to 1 at 213 / 30 = 7.1 of track time, so the
                // glow builds up during the catch.
                val fade = MathUtil.smoothStep(64 / 30.0f, 213 / 30.0f, trackTime)
                val transform = getSkeleton().requestColorTransform()
                // With pulse and fade both at 1 the glow alpha is 0.5, so the lines below add 0.5,
                // 0.45 and 0.15 to the first three channels.
                val glow = Color4(1.0f, 0.9f, 0.3f, pulse * fade * 0.5f)
                getView().getLight().apply(transform, getActor().getDistanceMeters(), "ground")
                // Add the golden glow to the lit colour, weighted by its alpha
                transform[0] += glow.getValues()[0] * glow.getValues()[3]
                transform[1] += glow.getValues()[1] * glow.getValues()[3]
                transform[2] += glow.getValues()[2] * glow.getValues()[3]
                getSkeleton().applyColorTransform()
            }
            // The block given to updateTrack re-attaches the bucket only for the finish animation.
            updateTrack(0, delta) {
                if (animationName == "fishing/winter/finish") {
                    ixriTix.attach(2, 2, "bucket", null, 0.0f, 1.0f, Vector2(0.0f, -40.0f))
                }
            }
        }

        override fun getName(): String {
            return actionName
        }
    }

    inner class FailAnimation(private val animationName: String) : SpineAnimationAction(animationName) {
        /**
         * Both fail variants report the same name.
         */
        private val actionName = "fishingFail"

        override fun start() {
            super.start()
            // The cola variant always shows "cola"; the plain variant draws a random garbage name.
            val garbage: String = if (animationName == "fishing/winter/fail_cola") {
                "cola"
            } else {
                FishingParams.getGarbageNames().random(Random)
            }
            getSkeleton().setAttachment("garbage", garbage)
            val entry = getTrackEntry()
            // Without a track entry no listener is set, so that fail plays without event sounds.
            if (entry != null) {
                entry.setListener { _, type, _, eventName ->
                    if (type == SpineTrackEntry.EVENT) {
                        when (eventName) {
                            "water_catch" -> getSoundPlayer().play(soundFloat, volume = 2.0f)
                            "throw" -> getSoundPlayer().play(getContext().getSoundManager().getSound("village/eeh.ogg"), volume = 1.0f)
                            "drinking_cola" -> getSoundPlayer().play(soundDrinkingCola, volume = 2.0f)
                        }
                    }
                    // The can sound plays on type 2 callbacks only for "banka" or "cola" garbage.
                    if (type == 2 && (garbage == "banka" || garbage == "cola")) {
                        getSoundPlayer().play(soundCan, volume = 1.0f)
                    }
                }
            }
        }

        override fun getName(): String {
            return actionName
        }
    }

    inner class SleepAnimation : SpineAnimationAction("fishing/winter/sleep/default") {
        private val actionName = "fishing/winter/sleep/default"

        override fun start() {
            // Snoring starts before super.start begins the sleep animation.
            getSoundPlayer().playFile("snore.ogg")
            super.start()
        }

        override fun getName(): String {
            return actionName
        }
    }
}
