/*
 * Shared base for grandpa scenes built on Location. It turns off gait inertia at construction and
 * replaces the component listeners of the character and grandma actors with no-ops on init.
 * Subclasses get the actor typed as GrandpaActor and its condition. It adjusts animation blending
 * and look-around, and provides StretchAction, which plays STRETCH on track 0, advances that track
 * every tick, and resets grandpa's animation when it finishes.
 */
package app.village

import action.Action
import location.Location
import condition.GrandpaCondition
import ixritix.SpineGaitActor

abstract class GrandpaBaseScene(id: String) : Location(id) {
    init {
        getGait().setInertiaMode(SpineGaitActor.InertiaMode.NO_INERTIA)
    }

    override fun getMixDuration(cur: String, next: String): Float {
        // Blending into "umbrella/end_left" is instant; every other pair uses the parent's mix
        // duration.
        if (next == "umbrella/end_left") return 0F
        return super.getMixDuration(cur, next)
    }

    override fun isLookAroundAllowed(baseAnim: String): Boolean {
        // Base animations whose names start with "home" never allow look-around; the rest defer to
        // the parent.
        if (baseAnim.startsWith("home")) return false
        return super.isLookAroundAllowed(baseAnim)
    }

    override fun doInit() {
        super.doInit()
        // The empty lambdas make component changes on both actors trigger nothing.
        getCharacterActor().setComponentListener { _ -> }
        getGrandma().setComponentListener { _ -> }
    }

    override fun doDispose() {
        super.doDispose()
    }

    val grandpa: GrandpaActor
        get() = getActor() as GrandpaActor

    protected val grandpaCondition: GrandpaCondition
        get() = this.grandpa.getCondition()

    protected fun playUmbrellaAnimation() {
        val landscapeSprite = getVillage().getLandscape()
        // This only preloads the landscape's grandpa umbrella animation and does not start
        // playback.
        landscapeSprite.preloadAnimation("grandpa", "umbrella", "animation", 1F)
    }

    inner class StretchAction : Action() {
        private val label = "stretch"

        override fun getName(): String {
            return label
        }

        override fun onStart() {
            getTargetActor().setVisible(true)
            // The animation is started on track 0, the same track that onTick advances by dt each
            // frame.
            this@GrandpaBaseScene.getTracks().playAnimation(0, STRETCH, false)
        }

        override fun onTick(dt: Float) {
            tickTrack(0, dt)
        }

        override fun finish() {
            super.finish()
            grandpa.resetAnimation()
        }
    }

    companion object {
        const val STRETCH: String = "stretch"

        private val headPartNames = arrayOf<String?>(
            "head_3_2", "head_face", "head_face_back", "head_profil",
            "man_0006_ear",
            "man_0006_face", "man_0007_hare", "man_0008_head_shadow",
            "man_0009_head_back"
        )
    }
}
