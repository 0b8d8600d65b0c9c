package app.village

import condition.GrandpaCondition
import ixritix.LandscapeVariant
import scene.Arena
import behavior.ScriptWait
import location.Location
import village.Creature

class GrandpaActor(arena: Arena) : Creature(arena) {
    private val condition = GrandpaCondition()
    private var currentPose = DEFAULT_POSE

    init {
        name = "grandpa"
        folder = "grandpa"
        skinFolder = "grandpa"
        skeletons = arrayOf("grandpa.skel")
        scale = 0.78124994f
    }

    val pose: String
        get() = currentPose

    fun getCondition() = condition

    /** A pose other than the default stands him in its own idle animations. */
    fun setPose(value: String) {
        currentPose = value
        variant = if (value == DEFAULT_POSE) null else LandscapeVariant(value)
        setStand()
    }

    override fun tick(dt: Float) {
        super.tick(dt)
        condition.update(dt, isBusy())
    }

    /** Walks him home, and into the house through its door with the finish animations, standing there if asked. */
    class WalkBuilder(private val grandpa: GrandpaActor) : ScriptWait(Location.HOME_NODE) {
        private var stopAtEnd = true
        private var finishAnimation: Pair<String, String>? = null

        fun setStopAtEnd(value: Boolean) {
            stopAtEnd = value
        }

        fun setFinishAnimation(value: Pair<String, String>) {
            finishAnimation = value
        }

        override fun end(cancelled: Boolean) {
            val animations = finishAnimation
            if (cancelled || isFinished || animations == null) return super.end(cancelled)
            finishAnimation = null
            owner.getVillage().well().playAnimation(1, animations.second)
            grandpa.playAnimation(0, animations.first, onComplete = {
                if (stopAtEnd) grandpa.setStand()
                super.end(false)
            })
        }
    }

    companion object {
        const val DEFAULT_POSE = "default"
    }

    /** Dresses him: a clothes skin, or his everyday clothes for null. */
    fun setClothes(value: String?) {
        skin = value
    }

    fun setCloth(value: String?) = setClothes(value)

    /** His clothes when he works out bare-chested. */
    val nakedCloth = "cloth/naked"
}
