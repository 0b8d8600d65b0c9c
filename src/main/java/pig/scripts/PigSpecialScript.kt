/*
 * Marks the time of the moment and queues the three animations of rising and coming down.
 */
package pig.scripts

import pigcore.PigBaseScript
import util.Clock

/** The pig's special moment, an hour apart at least: it stands up on its hind legs, looks about, and comes down. */
class PigSpecialScript : PigBaseScript("pig_special") {
    override fun doStart() {
        (getActor() as Pig).setMomentTime(Clock.now())
        // The time is set before any animation plays, so the moment counts even if the scene is
        // cut short.
        playAnimation("pose_change/stand_to_biped")
        playAnimation("special/look_around")
        playAnimation("pose_change/biped_to_stand")
        finish()
    }
}
