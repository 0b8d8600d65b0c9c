/*
 * Queues one pose change for each pose, in declaration order, and ends standing.
 */
package pigs

import pig.scripts.PigChangePoseAction
import pigcore.PigBaseScript
import pigcore.PigPose

/** The pig's test: it goes through every pose, from upright facing front down to sitting, and stands again. */
class PigTestScript : PigBaseScript("pig_test") {
    override fun doStart() {
        // That gives VERTICAL_FRONT, VERTICAL, STAND, SIT, then STAND: five changes.
        for (pose in PigPose.entries + PigPose.STAND) add(PigChangePoseAction(pose))
    }
}
