/*
 * Builds a single pass of the witch across the landscape. prepareFlight places the actor at a
 * random depth, height and side, then queues a fly effect followed by a FinishAction. It draws
 * from YagaFlyThrough's ranges, so both fliers share the same band.
 */
package yaga.scene

import actions.FinishAction
import effects.FlyEffect
import geom.Vector3
import kotlin.math.sin
import scene.LandscapeComponent
import script.SceneActions
import chance.WeightedRandom
import motion.Direction
import util.MathUtil

class WitchFlyThrough : SceneActions("witch_fly_through") {

    init {
        this.getOptions().setEnabled(false)
    }

    protected override fun prepareFlight() {
        this.resetActor()

        val projector = this.getActor().requireProjector()
        // Depth is set first because the height conversion below takes worldZ as input.
        this.getActor().worldZ = YagaFlyThrough.zRange.random()
        val y = YagaFlyThrough.yRange.random()
        this.getActor().worldY = projector.toWorldY(
            y,
            this.getActor().worldZ)

        this.getActor().direction = Direction.instance.random()
        this.getActor().worldX = LandscapeComponent.startX(
            this.getComponent(),
            Direction.toX(this.getActor().direction))

        val flyEffect = WitchFlyEffect()
        flyEffect.setVelocity(
            Vector3(
                Direction.toX(this.getActor().direction),
                sin(MathUtil.instance.toRadians(
                    WeightedRandom.instance.randomFloat(-2f, 2f))),
                0f).build())

        this.addAction(flyEffect)
        this.addAction(FinishAction())
    }

    internal class WitchFlyEffect : FlyEffect(0.5f) {

        override fun getSpriteName(): String {
            return WitchActor.flyFrames.pick()
        }
    }
}
