/*
 * Builds one pass of Baba Yaga across the landscape in the same order as WitchFlyThrough. It also
 * owns the depth and height ranges that both flights draw from. Sprite frames come from pickRandom
 * over YagaActor.flyNames, not from a weighted table.
 */
package yaga.scene

import actions.FinishAction
import motion.Direction
import util.FloatRange
import util.MathUtil
import scene.LandscapeComponent
import script.SceneActions
import geom.Vector3
import effects.FlyEffect
import kotlin.math.sin
import chance.WeightedRandom

class YagaFlyThrough : SceneActions("yaga_fly_through") {

    init {
        this.getOptions().setEnabled(false)
    }

    protected override fun prepareFlight() {
        this.resetActor()

        val projector = this.getActor().requireProjector()
        // Z is drawn first because toWorldY below needs it to convert the screen height.
        this.getActor().worldZ = zWorldRange.random()
        val y = yWorldRange.random()
        this.getActor().worldY = projector.toWorldY(
            y,
            this.getActor().worldZ)

        this.getActor().direction = Direction.instance.random()
        this.getActor().worldX = LandscapeComponent.startX(
            this.getComponent(),
            Direction.toX(this.getActor().direction))

        val flyEffect = YagaFlyEffect()
        flyEffect.setVelocity(
            Vector3(
                Direction.toX(this.getActor().direction),
                sin(MathUtil.instance.toRadians(
                    WeightedRandom.instance.randomFloat(-2f, 2f))),
                0f).build())

        this.addAction(flyEffect)
        this.addAction(FinishAction())
    }

    internal class YagaFlyEffect : FlyEffect(0.5f) {

        override fun getSpriteName(): String {
            return WeightedRandom.instance.pickRandom(YagaActor.flyNames)
        }
    }

    companion object {

        /**
         * These read-only views let WitchFlyThrough draw from the same private ranges.
         */
        val yRange: FloatRange get() = yWorldRange

        private val yWorldRange = FloatRange(1_050f, 1_300f)

        val zRange: FloatRange get() = zWorldRange

        private val zWorldRange = FloatRange(1_221f, 3_000f)

    }
}
