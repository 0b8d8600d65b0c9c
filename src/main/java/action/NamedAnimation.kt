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
}
