/*
 * Adds queueing helpers to Location for animal scenes, plus HoldAction, which loops an animation
 * until a condition lapses or a time limit passes.
 */
package walk

import action.Action
import location.Location
import loop.AnimLoopAction

/** Queues his walk to x on his lane, a run with [run]. */
fun Location.walkTo(x: Float, run: Boolean = false) = addAction(ScriptWalkTo(x).also { it.setRunning(run) })

/** Queues [name], played [times] times over. */
fun Location.loop(name: String, times: Int) = addAction(AnimLoopAction(name).also { it.setLoops(times) })

/** He is loaded and comes on the stage. */
fun Location.onStage() {
    getActor().load()
    getActor().enterStage()
}

/** With bit 0 of the scene's flags, he comes on the stage. */
fun Location.enterIfFlagged() {
    // flags is unsigned, so the test is done on UInt: flags 3u or 1u bring him on, while 2u does
    // not.
    if (flags and 1u != 0u) onStage()
}

/** He plays [anim] on and on (with none, stays as he is) while [holds] does, [seconds] at most. */
class HoldAction(private val anim: String?, private val seconds: Float, private val holds: () -> Boolean) : Action() {
    private var elapsed = 0f

    override fun getName() = anim ?: super.getName()

    override fun onStart() {
        anim?.let { getTargetActor().playAnimation(0, it, loop = true) }
    }

    override fun onTick(dt: Float) {
        elapsed += dt
        // The condition turns true once the summed dt reaches seconds or holds() goes false, so a
        // 2 s hold at 30 frames a second ends after 60 ticks at most.
        waitUntil(dt) { elapsed >= seconds || !holds() }
    }
}
