package app.village

import script.ActorDescriptor
import scene.IdleAction
import scene.LandscapeComponent
import action.AnimationAction
import behavior.PlaybackAction
import behavior.ScriptWait
import behavior.StopAction
import sound.Sound
import geom.Vector2
import rs.core.MpLogger

/**
 * Runs grandpa's shaman routine with the buben. Its actor descriptor event handler does nothing,
 * and doExit removes it from the event dispatcher.
 */
class GrandpaShamanScene : GrandpaBaseScene("grandpa_shaman"), ActorDescriptor.OnEvent<ActorDescriptor.ActorDescriptorBuilder> {
    /**
     * Created and loaded in doLoad and disposed in doExit, so doExit must not run before doLoad or
     * the lateinit access throws.
     */
    private lateinit var sound: Sound
    private val idleAnimations = arrayOf("schaman/start", "schaman/finish", "schaman/idle", "schaman/dance", "joy/joy_jump")

    /**
     * Active only when it is not raining and the season id is not "winter".
     */
    override fun isActive(): Boolean = !(landscapeContext().model.weather.isRaining() || seasonId() == "winter")

    override fun onEvent(event: ActorDescriptor.ActorDescriptorBuilder) {
    }

    override fun doCreateActors() {
        super.doCreateActors()

        val buben = LandscapeComponent(componentContext())
        buben.setVisible(false)
        buben.name = "buben"
        buben.setFolder("grandpa")
        buben.setAtlasName("grandpa")
        buben.setSkeletonNames(arrayOf("buben.skel"))
        buben.setAnimationName("animation")
        buben.setScale(1f)
        // The buben is added to the content container only once loaded, and skipped if the
        // landscape was disposed meanwhile.
        buben.onLoaded { _ ->
            if (!landscape().isDisposed) {
                landscape().contentContainer().addChild(buben)
            }
        }
    }

    override fun doExit() {
        eventDispatcher().removeListener(this)
        // Removes the "buben" attachment named in playBubenAnim.
        grandpa().detachObject("buben")
        sound.dispose()
    }

    override fun doLoad() {
        sound = landscape().soundManager().createSound("village/shaman.ogg").also {
            it.load()
        }

        setMode(2)
        playBubenAnim(1)

        val pos = Vector2(area().getPoint(50).position())
        // Grandpa is placed straight at area point 50 when possible; otherwise he enters and a
        // ScriptWait toward that point is queued before the animations.
        if (canPlaceDirectly(1)) {
            placeAt(pos)
        } else {
            enter()
            addAction(ScriptWait(pos))
        }

        if (!MpLogger.rd) {
            addAction(AnimationAction("schaman/start"))
            addAction(AnimationAction("schaman/idle"))
        }

        val danceAction = AnimationAction("schaman/dance")
        if (!MpLogger.rd) {
            // Start the dance 60 frames (at 30 fps) in
            danceAction.onTrackStart { track -> track.setTrackTime(60 / 30f) }
        }
        // Only the "snd" spine event plays the shaman sound; other event names are ignored.
        danceAction.onSpineEvent {
            when (it) {
                "snd" -> {
                    soundPlayer().play(sound)
                }
            }
        }
        addAction(danceAction)

        // One more idle is queued only if timing reports time left at load.
        if (timing().hasTimeLeft()) {
            addAction(AnimationAction("schaman/idle"))
        }
    }

    override fun resolveAnimation(walkAnim: String, loop: Boolean): String? {
        // For example, "schaman/dance" gives "rotation/0" when looping and null otherwise.
        if (walkAnim in idleAnimations) return if (loop) "rotation/0" else null
        return super.resolveAnimation(walkAnim, loop)
    }

    /** Restarts grandpa's buben animation with the given mode */
    private fun playBubenAnim(mode: Int) {
        grandpa().resetAnimation()
        grandpa().playAnimation(mode, 1, "buben", null, 0f, 1f, offset)
    }

    override fun addSceneActions() {
        addAction(AnimationAction("schaman/finish"))
        // Queued so the buben switches to mode 2 only after the finish animation.
        addCallback { playBubenAnim(2) }
        addAction(PlaybackAction(2))
        addAction(StopAction())

        addAction(createReturnAction())
        addAction(IdleAction())
    }

    companion object {
        private val offset = Vector2(0f, -25f)
    }
}
