/*
 * Queues the chain of spine transition animations that moves the pig from its current pose to a
 * target pose, stepping through VERTICAL_FRONT, VERTICAL, STAND and SIT in the order the pose
 * comparisons imply. onStart builds the list, inserts it at the front of the script queue and
 * completes at once, so the queued steps play next.
 */
package pig.scripts

import actions.SceneEventAction
import actions.SequenceAction
import actions.SpineAnimation
import scene.SceneEvent
import pigcore.PigPose

class PigChangePoseAction(private val targetPose: PigPose) : SequenceAction() {
    val pig: Pig
        get() = getScript().getComponent() as Pig

    override fun onStart() {
        var pose = pig.getPose()
        // Already in the target pose: nothing is queued, not even a setPose.
        if (pose == targetPose) {
            complete()
            return
        }
        val animationList = mutableListOf<SceneEvent>()
        // A step is added only if the target lies at or beyond it; for example VERTICAL_FRONT to
        // STAND adds biped_front_to_profile, then biped_to_stand.
        if (pose < targetPose) {
            if (pose == PigPose.VERTICAL_FRONT) {
                val threshold = PigPose.VERTICAL
                if(targetPose>=threshold) {
                    animationList.add(SpineAnimation("pose_change/biped_front_to_profile"))
                    pose = threshold
                }
            }
            if (pose == PigPose.VERTICAL) {
                val threshold = PigPose.STAND
                if(targetPose>=threshold) {
                    animationList.add(SpineAnimation("pose_change/biped_to_stand"))
                    pose = threshold
                }
            }
            if (pose == PigPose.STAND && targetPose == PigPose.SIT) {
                animationList.add(SpineAnimation("pose_change/stand_to_sit"))
            }
        } else if (pose > targetPose) {
            if (pose == PigPose.SIT) {
                animationList.add(SpineAnimation("pose_change/sit_to_stand"))
                pose = PigPose.STAND
            }
            if (pose == PigPose.STAND) {
                val threshold = PigPose.VERTICAL
                if(targetPose<=threshold) {
                    animationList.add(SpineAnimation("pose_change/stand_to_biped"))
                    pose = threshold
                }
            }
            if (pose == PigPose.VERTICAL && targetPose <= PigPose.VERTICAL_FRONT) {
                animationList.add(SpineAnimation("pose_change/biped_profile_to_front"))
            }
        }
        // This runs after every queued animation, so the stored pose changes only once the
        // transitions have played.
        animationList.add(SceneEventAction { pig.setPose(targetPose) })
        getScript().getQueue().insertAll(0, animationList)
        complete()
    }
    override fun getTypeName(): String {
        return "PigChangePose"
    }
}
