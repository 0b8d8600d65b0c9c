/*
 * Keeps the pig sitting on the sled in a loop until the scene is told to finish.
 */
package pig

import script.SceneActions
import script.Script

/** The pig's part on a sled someone pulls: it sits on it until the ride is ended. */
class PigScript : SceneActions("pig_sled") {
    override fun doStart() = add(object : Script() {
        override fun onStart() {
            getComponent().playAnimation(0, "sled/sit", loop = true)
        }

        override fun onTick(dt: Float) {
            // The loop has no end of its own, so the script ends only once finishing is asked.
            if (isFinishing) finish()
        }
    })
}
