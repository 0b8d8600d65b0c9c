/*
 * Counts the completions of a looping animation on track 0 and finishes after the set number of
 * loops.
 */
package loop

import action.Action

/** Plays a looping animation for a number of loops at a speed, then finishes. */
class AnimLoopAction(private val animName: String) : Action() {
    private var loops = 1
    private var speed = 1f
    private var played = 0

    fun setLoops(value: Int) {
        loops = value
    }

    fun setSpeed(value: Float) {
        speed = value
    }

    override fun getName() = animName

    override fun onStart() {
        // Loops and speed are read here, so set them before start; with loops 3 it finishes on the
        // third completion, and with 0 or less on the first.
        getTargetActor().playAnimation(0, animName, loop = true, speed = speed, onComplete = {
            if (++played >= loops) finish()
        })
    }
}
