/*
 * Places its actor at a random height and depth on the start side for a random direction, runs a
 * FlyEffect across, then an ExitAction.
 */
package effects

import geom.Vector3
import location.Location
import motion.Direction
import walk.ExitAction
import yaga.scene.YagaFlyThrough

/**
 * Its actor flies across the sky, in the fly-throughs' bands of height and depth, showing its "fly" animation, and
 * leaves: the UFO's and the dragon's flights.
 */
class FlightScript : Location("flight") {
    override fun doStart() {
        val actor = getActor()
        actor.enterStage()
        actor.direction = Direction.random()
        // Depth is drawn first, because the projector needs it to turn the screen height into a
        // world y.
        actor.worldZ = YagaFlyThrough.zRange.random()
        actor.worldY = actor.requireProjector().toWorldY(YagaFlyThrough.yRange.random(), actor.worldZ)
        // It starts on the side its direction comes from.
        actor.worldX = actor.findStartX(Direction.side(actor.direction))
        addAction(object : FlyEffect(0.5f) {
            override fun getSpriteName() = "fly"
        }.also { it.setVelocity(Vector3(Direction.toSign(actor.direction), 0f, 0f)) })
        addAction(ExitAction())
    }
}
