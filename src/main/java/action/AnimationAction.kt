package action

/** Plays an animation on track 0, mixed and sped as the scene says, and finishes when it completes. */
open class AnimationAction(private val animName: String) : Action() {
    override fun getName() = animName

    override fun onStart() {
        val actor = getTargetActor()
        val mix = owner.getMixDuration(actor.trackAnimNames[0], animName)
        actor.playAnimation(0, animName, speed = owner.getAnimSpeed(0, animName), mix = mix, onComplete = { finish() })
    }
}
