/*
 * A scene whose actor is the UFO: it is put on the meadow lane with a random direction and place,
 * then its animations and an exit are queued in order.
 */
package aliens

import location.Location
import motion.Direction
import walk.ExitAction
import kotlin.random.Random

/** The UFO lands on the meadow, its alien gets out, looks around a few times and gets back in, and the UFO flies off. */
class UfoAlienScript : Location("ufo_alien") {
    override fun doStart() {
        val ufo = getActor()
        ufo.enterStage()
        ufo.setLayerId(lanes.Lane.Id.MEADOW)
        ufo.direction = Direction.random()
        ufo.placeAtRandom()
        playAnim("ufo/land")
        playAnim("alien/out")
        // nextInt's upper bound is exclusive, so the alien looks one to three times.
        repeat(Random.nextInt(1, 4)) { playAnim("alien/look") }
        playAnim("alien/in")
        playAnim("ufo/take_off")
        addAction(ExitAction())
    }
}
