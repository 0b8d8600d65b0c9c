package app.village

import condition.GrandpaCondition
import ixritix.LandscapeVariant
import scene.Arena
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

    companion object {
        const val DEFAULT_POSE = "default"
    }
}
