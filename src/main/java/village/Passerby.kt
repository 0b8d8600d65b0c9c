/*
 * Keeps a creature's scene playing on frames posted to the controller: perform() starts a chain of
 * delayed callbacks, each ticking one frame and reposting while a script remains. The playing flag
 * stops a second perform from starting a parallel chain.
 */
package village

import location.Location
import rs.core.ThreadAssert
import scene.Arena
import script.Script

/** A creature that comes to the village and goes again: while it performs a scene, the clock plays the scene on. */
open class Passerby(arena: Arena) : Creature(arena) {
    private var playing = false

    override fun perform(next: Location) {
        super.perform(next)
        if (!playing) nextFrame()
    }

    private fun nextFrame() {
        playing = true
        ThreadAssert.controller.post(Script.FRAME_MS) {
            tick(Script.FRAME_MS / 1000f)
            if (script != null) nextFrame() else playing = false
        }
    }
}
