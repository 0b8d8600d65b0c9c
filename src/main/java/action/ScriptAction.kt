/*
 * A Step whose onStart runs the onBegin hook, and whose end also reports to the owning Location
 * through onActionFinish.
 */
package action

/** An action of a script with the begin, start and stop hooks its subclasses use; its end is told to its script. */
abstract class ScriptAction : Step() {
    fun getScript() = owner

    open fun getDescription() = getName()

    override fun onStart() = onBegin()

    protected open fun onBegin() {}

    /** Stops the action: it finishes. */
    protected open fun onStop() = finish()

    override fun end(cancelled: Boolean) {
        if (isFinished) return
        super.end(cancelled)
        // The report comes after super.end, so the done callbacks have already run; the guard
        // keeps it to one report.
        owner.onActionFinish(this)
    }

    /** Finishes once the animation on [track] has played to its end, after [onDone]. */
    fun updateTrack(track: Int, dt: Float, onDone: () -> Unit) {
        val entry = getTargetActor().getTrack(track)
        if (entry != null && !entry.isComplete) return
        // onDone runs before finish, so it comes before the done callbacks.
        onDone()
        finish()
    }
}
