package action

/** An animation action with a callback run when it finishes. */
class NamedAnimation(animName: String) : AnimationAction(animName) {
    private var callback: (() -> Unit)? = null

    fun setCallback(value: () -> Unit) {
        callback = value
    }

    override fun end(cancelled: Boolean) {
        if (isFinished) return
        super.end(cancelled)
        if (!cancelled) callback?.invoke()
    }

    /** How fast the animation plays, over the scene's speed for it. */
    var speed = 1f

    override fun onStart() {
        super.onStart()
        getTargetActor().getTrack(0)?.let { it.timeScale *= speed }
    }
}
