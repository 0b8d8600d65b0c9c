/*
 * Actions that bring an actor out of his house and back in. Exit shows him and plays his home's
 * exit animation. ScriptLeaveHome walks him to the middle depth of the scene, ScriptStartWalk
 * plays his gait's start animation, and ScriptGoHome walks to the home node and plays the enter
 * animation before it ends. Each animated action finishes when its animation completes.
 */
package spine

import action.Action
import behavior.ScriptWait
import geom.Vector2
import location.Location

/** The animations an actor comes out of his house with and goes back in with. */
class HomeAnimations(val exit: String, val enter: String)

object ScriptHome {
    /** He comes out of his door, shown, with his home's exit animation. */
    class Exit : Action() {
        override fun onStart() {
            actor.isVisible = true
            actor.playAnimation(0, actor.homeAnimations?.exit ?: "home/out", onComplete = { finish() })
        }
    }
}

/** He steps off his doorstep onto the open ground, halfway between its top and bottom edges. */
class ScriptLeaveHome : ScriptWait(NO_NODE) {
    override fun onStart() {
        val bounds = owner.sceneContext().bounds()
        // His x stays the same, and z is the middle of the bounds: a top of 100 and a bottom of
        // 300 give 200. The target is set before super.onStart so that the wait begins with it.
        setTarget(Vector2(actor.worldX, (bounds.topZ().get() + bounds.bottomZ().get()) / 2f))
        super.onStart()
    }
}

/** He sets off with his gait's start animation. */
class ScriptStartWalk : Action() {
    override fun onStart() {
        actor.playAnimation(0, "${actor.config().name}/start", onComplete = { finish() })
    }
}

/** He walks to his door and goes in with his home's enter animation. */
class ScriptGoHome : ScriptWait(Location.HOME_NODE) {
    private var entering = false

    override fun end(cancelled: Boolean) {
        // A cancel ends at once and skips the animation, and so does the second call that comes
        // after the enter animation. The first plain end plays the animation and ends from its
        // completion.
        if (cancelled || entering) return super.end(cancelled)
        entering = true
        actor.playAnimation(0, actor.homeAnimations?.enter ?: "home/in", onComplete = { super.end(false) })
    }
}
