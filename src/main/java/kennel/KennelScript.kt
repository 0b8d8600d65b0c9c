/*
 * Picks one of two openings from startInside when the scene starts, then queues the shared coming
 * out, stretch and idle loop. setStartInside has to be called before the scene starts to have any
 * effect.
 */
package kennel

import behavior.ScriptWait
import location.Location
import walk.loop

/**
 * The dog at its kennel by the house. From inside, it looks out and comes out; else it goes to the kennel, in,
 * sleeps a while and comes out. Out, it stretches and idles.
 */
class KennelScript : Location("kennel") {
    private var startInside = false

    fun setStartInside(value: Boolean) {
        startInside = value
    }

    override fun doStart() {
        if (startInside) {
            placeAtSpot(KENNEL_NODE)
            playAnim("kennel/look_out")
        } else {
            // He walks to KENNEL_NODE before the go_in animation plays.
            addAction(ScriptWait(KENNEL_NODE))
            playAnim("kennel/go_in")
            loop("kennel/sleep", 3)
        }
        // Both openings join here, so the dog always ends outside the kennel.
        playAnim("kennel/come_out")
        playAnim("stretch")
        loop("idle/default", 2)
    }

    companion object {
        const val KENNEL_NODE = 1
    }
}
