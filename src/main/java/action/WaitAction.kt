/*
 * Adds up dt seconds and finishes once they reach durationMs.
 */
package action

/** Waits the given milliseconds of game time; its end activates the scene that waited (a timed scene's timer). */
class WaitAction(private val durationMs: Long) : Action() {
    private var elapsed = 0f

    override fun onTick(dt: Float) {
        elapsed += dt
        // For example, 1500 ms with a dt of 1/30 s finishes after about 45 ticks.
        if (elapsed * 1000f >= durationMs) finish()
    }

    override fun end(cancelled: Boolean) {
        if (isFinished) return
        super.end(cancelled)
        // A cancelled wait does not activate the scene.
        if (!cancelled) owner.activate()
    }
}
