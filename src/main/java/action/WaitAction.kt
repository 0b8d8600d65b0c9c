package action

/** Waits the given milliseconds of game time. */
class WaitAction(private val durationMs: Long) : Action() {
    private var elapsed = 0f

    override fun onTick(dt: Float) {
        elapsed += dt
        if (elapsed * 1000f >= durationMs) finish()
    }
}
