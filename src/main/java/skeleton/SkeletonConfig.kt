/*
 * Holds one skeleton's walk tuning as settable values: the walk animation defaults to the name
 * plus /walk (a skeleton named dog walks with dog/walk), the speed to 1, the frame counts to 0,
 * the step lengths to GaitParam(1f), and the offset tables start empty. Each offset table maps an
 * angle type to a map from facing to GaitParam, so a lookup needs both keys and finds nothing
 * until setStepOffsets or setTurnOffsets supplies entries.
 */
package skeleton

import gait.GaitParam
import scene.CompassAngle

/**
 * A skeleton's walk under a gait: its walk animation and the speed it plays at, the frames of a walk and of a turn
 * cycle, the length of a step across (x) and into (z) the view, and the offsets of steps and turns by angle type
 * and facing.
 */
class SkeletonConfig(val name: String) {
    var walkAnimation = "$name/walk"
        private set
    var animationSpeed = 1f
        private set
    var walkFrames = 0
        private set
    var turnFrames = 0
        private set
    var stepLengthX = GaitParam(1f)
        private set
    var stepLengthZ = GaitParam(1f)
        private set
    var stepOffsets: Map<CompassAngle.AngleType, Map<CompassAngle.Facing, GaitParam>> = emptyMap()
        private set
    var turnOffsets: Map<CompassAngle.AngleType, Map<CompassAngle.Facing, GaitParam>> = emptyMap()
        private set

    fun setWalkAnimation(value: String) {
        walkAnimation = value
    }

    fun setAnimationSpeed(value: Float) {
        animationSpeed = value
    }

    fun setWalkFrames(value: Int) {
        walkFrames = value
    }

    fun setTurnFrames(value: Int) {
        turnFrames = value
    }

    fun setStepLengthX(value: GaitParam) {
        stepLengthX = value
    }

    fun setStepLengthZ(value: GaitParam) {
        stepLengthZ = value
    }

    fun setStepOffsets(value: Map<CompassAngle.AngleType, Map<CompassAngle.Facing, GaitParam>>) {
        stepOffsets = value
    }

    fun setTurnOffsets(value: Map<CompassAngle.AngleType, Map<CompassAngle.Facing, GaitParam>>) {
        turnOffsets = value
    }
}
