package pig

import script.SceneActions

/** The pig's part on a sled someone pulls: it sits on it until the ride is ended. */
class PigScript : SceneActions("pig_sled") {
    override fun doStart() = playAnim("sled/sit")

    override fun addSceneActions() {
        if (!isFinishing) playAnim("sled/sit")
    }
}
