/*
 * Runs a scene in which a figure flies a kite. initActors builds a textured diamond kite, a
 * 15‑point rope from the hand to the kite and two loose tail ropes, all hidden children of the
 * figure. startAnimations queues ShowKiteState and then UnrollState, which attaches physics bodies
 * and raises the rope joints' length factor from 0 to 1 over 5 seconds. While isAttached is true,
 * onUpdate applies wind, pins the rope to the hand and turns the kite with torque. After hour 18,
 * updateBehavior queues RollUpState, which shrinks the joints back, detaches them and eases the
 * kite to the figure's center_obj point.
 */
package app.village

import behavior.MoveModeAction
import behavior.PlaybackAction
import behavior.StopAction
import util.MathUtil
import scene.IdleAction
import color.ColorTransformUtil
import geom.Vector2
import location.Location
import location.TurnAction
import physics.PhysicsManager
import rs.lib.mp.gl.actor.Actor
import rs.lib.mp.pixi.Convex
import rs.lib.mp.pixi.Path
import rs.lib.mp.pixi.SpriteSheetLoader
import script.Script
import motion.Direction
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class GrandpaKiteScene: GrandpaBaseScene("grandpa_kite") {
    private lateinit var kiteActor: yo.lib.mp.gl.landscape.actor.LandscapeActor
    private lateinit var ropeActor: yo.lib.mp.gl.landscape.actor.LandscapeActor
    private lateinit var freeRopeActor1: yo.lib.mp.gl.landscape.actor.LandscapeActor
    private lateinit var freeRopeActor2: yo.lib.mp.gl.landscape.actor.LandscapeActor
    /**
     * True only between attachRope and detachRope; onUpdate switches between physics driving and
     * pinning the kite to the skeleton on this flag, and attachRope returns early when it is
     * already set.
     */
    private var isAttached = false
    /**
     * Seconds spent in the current UnrollState or RollUpState, reset to 0 on enter; divided by 5
     * and clamped, it becomes the joint length factor.
     */
    private var rollAmount: Float = 0.0f
    /**
     * Every actor built in initActors, so onDispose can dispose them all and onUpdate can copy the
     * figure's color transform to each.
     */
    private val actors: MutableList<Actor> = mutableListOf()
    /**
     * Ids returned by addRopeShape. The list is empty before attachRope and after detachRope, so
     * updateRopeStiffness does nothing then.
     */
    private val ropeJointIds = mutableListOf<Number>()

    /**
     * For hours above 18 the figure packs up and leaves: roll up, stop, an exit action added with
     * running set to false, then idle. Otherwise it only queues run mode and two playback actions.
     */
    override fun updateBehavior() {
        if (getHour() > 18) {
            addAction(MoveModeAction("walk"))
            addAction(PlaybackAction(2))

            addAction(RollUpState())
            addAction(StopAction())

            val locationAction = this.createExitAction()
            locationAction.setRunning(false)
            addAction(locationAction)

            addAction(IdleAction())
        } else {
            addAction(MoveModeAction("run"))
            addAction(PlaybackAction(9))
            addAction(PlaybackAction(3))
        }
    }

    override fun initActors() {
        super.initActors()

        // Vertex index 2 (the bottom, y = 60) is the rope anchor used everywhere below, so the
        // vertex order matters.
        val poly = arrayOf(
            Vector2(0f, -33f), // top
            Vector2(22f, 0f), // right
            Vector2(0f, 60f), // bottom
            Vector2(-22f, 0f) // left
        )
        // V is (y + 33) / 93 over the kite's height from -33 to 60; the side vertices at y = 0
        // give 33 / 93 = 0.3548387.
        val texCoords = arrayOf(
            Vector2(0.5f, 0f), // top
            Vector2(1f, 0.3548387f), // right
            Vector2(0.5f, 1f), // bottom
            Vector2(0f, 0.3548387f), // left
        )
        val kiteShape = Convex()
        kiteShape.setColor(0xffffff)
        kiteShape.setVertices(poly)
        kiteShape.setUvs(texCoords)
        kiteActor = LandscapeActor(getLandscape(), kiteShape)
        getFigure().addChild(kiteActor)
        actors.add(kiteActor)
        kiteActor.setVisible(false)
        kiteActor.setCoordinateSpace(1)
        kiteActor.setWorldX(getFigure().getWorldX())
        // With the bottom vertex at y = 60 this gives -360, which puts the bottom tip at world y =
        // -300.
        kiteActor.setWorldY(-300f - kiteShape.getVertices()[2].getCoords()[1])
        kiteActor.setWorldZ(getFigure().getWorldZ())
        kiteActor.setRotation(0f)

        val ropePoly = mutableListOf<Vector2>()
        // attachRope writes indices 0..14, so this must stay at exactly 15 points. Initially they
        // run upward from 50 above the figure, 20 apart.
        for (i in 0 until 15) {
            val x = getFigure().getWorldX()
            val y = getFigure().getWorldY() - 50 - i*20
            ropePoly.add(Vector2(x, y))
        }
        val ropeShape = Path(getView().getStage().getRenderer(), getView().getShaders())
        ropeShape.setColor(0xffffff)
        ropeShape.setThickness(1f)
        ropeShape.setDivisions(4)
        ropeShape.setPoints(ropePoly.toTypedArray())
        ropeActor = LandscapeActor(getLandscape(), ropeShape)
        getFigure().addChild(ropeActor)
        actors.add(ropeActor)
        ropeActor.setVisible(false)
        ropeActor.setCoordinateSpace(1)
        ropeActor.setWorldX(0f)
        ropeActor.setWorldY(0f)
        ropeActor.setWorldZ(getFigure().getWorldZ())

        // Eight points hang from the kite's bottom tip, 36 apart here (252 in total) and 24 apart
        // in the second tail (168 in total). attachRope later collapses them onto the rope start
        // point.
        val freeRopeShape1 = run {
            val ropePoly = mutableListOf<Vector2>()
            for (i in 0 until 8) {
                val x = kiteActor.getWorldX() + kiteShape.getVertices()[2].getCoords()[0]
                val y = kiteActor.getWorldY() + kiteShape.getVertices()[2].getCoords()[1] + i*36f
                ropePoly.add(Vector2(x, y))
            }
            val ropeShape = Path(getView().getStage().getRenderer(), getView().getShaders(), true)
            ropeShape.setColor(0xffffff)
            ropeShape.setThickness(4f)
            ropeShape.setDivisions(4)
            ropeShape.setPoints(ropePoly.toTypedArray())
            freeRopeActor1 = LandscapeActor(getLandscape(), ropeShape)
            getFigure().addChild(freeRopeActor1)
            actors.add(freeRopeActor1)
            freeRopeActor1.setVisible(false)
            freeRopeActor1.setCoordinateSpace(1)
            freeRopeActor1.setWorldX(0f)
            freeRopeActor1.setWorldY(0f)
            freeRopeActor1.setWorldZ(getFigure().getWorldZ())
            ropeShape
        }

        val freeRopeShape2 = run {
            val ropePoly = mutableListOf<Vector2>()
            for (i in 0 until 8) {
                val x = kiteActor.getWorldX() + kiteShape.getVertices()[2].getCoords()[0]
                val y = kiteActor.getWorldY() + kiteShape.getVertices()[2].getCoords()[1] + i*24f
                ropePoly.add(Vector2(x, y))
            }
            val ropeShape = Path(getView().getStage().getRenderer(), getView().getShaders(), true)
            ropeShape.setColor(0xffffff)
            ropeShape.setThickness(4f)
            ropeShape.setDivisions(4)
            ropeShape.setPoints(ropePoly.toTypedArray())
            freeRopeActor2 = LandscapeActor(getLandscape(), ropeShape)
            getFigure().addChild(freeRopeActor2)
            actors.add(freeRopeActor2)
            freeRopeActor2.setVisible(false)
            freeRopeActor2.setCoordinateSpace(1)
            freeRopeActor2.setWorldX(0f)
            freeRopeActor2.setWorldY(0f)
            freeRopeActor2.setWorldZ(getFigure().getWorldZ())
            ropeShape
        }

        // Textures arrive asynchronously, so the kite and tails have no texture until
        // onFinishSignal fires. The plain rope path never receives a texture.
        val loader = SpriteSheetLoader(getLandscape().getRenderer(), getHost().getAssetsPath() + "/kite", 4)
        loader.onFinishSignal.add {
            val sheet = loader.getSpriteSheet()
            kiteShape.setTexture(sheet.getTexture("rhomb_classic"))
            freeRopeShape1.setTexture(sheet.getTexture("rope1"))
            freeRopeShape2.setTexture(sheet.getTexture("rope2"))
        }
        loader.start()
    }

    /**
     * Joint ids are dropped before the actors are disposed, so no later stiffness update refers to
     * them.
     */
    override fun onDispose() {
        super.onDispose()

        ropeJointIds.clear()
        for (actor in actors) {
            actor.dispose()
        }
        actors.clear()
    }

    override fun startAnimations() {
        // When already at spot 1, the figure jumps to spot 2 and the kite appears at once;
        // otherwise it stops, enters, shows the kite and then moves. In both cases it then turns
        // and unrolls.
        if (isAtSpot(1)) {
            placeAtSpot(2)
            addAction(ShowKiteState())
        } else {
            addAction(StopAction())
            addAction(Location.EnterAction())
            addAction(ShowKiteState())
            addAction(Location.MoveAction())
        }

        addAction(TurnAction(1))
        addAction(UnrollState())
    }

    override fun onUpdate(deltaTime: Long) {
        super.onUpdate(deltaTime)

        if (isAttached) {
            // Only a horizontal wind is set, scaled by 50 from the context's wind speed.
            val wind = getHost().getContext().getWindSpeed()
            val world = PhysicsManager.getEngine().getWorld()
            world.setWind(
                getLandscape().getPhysicsScene().getHandle(),
                50f * wind, 0f
            )

            // Rope point 0 is the hand end (attachRope places it at object_l), so pinning body 0
            // every frame makes the rope follow the animated hand.
            val ropeEndPoint = getSkeleton().getAttachmentPosition("object_l")
            world.setBodyPosition(ropeActor.getPhysicsBody()[0], ropeEndPoint.getCoords()[0], ropeEndPoint.getCoords()[1])

            // torque that turns the kite depending on its current rotation
            val fullTurn = 2*PI.toFloat()
            val angle0 = (kiteActor.getRotation() + PI.toFloat()) % fullTurn
            val angle = if (angle0 < 0) angle0 + fullTurn else angle0
            val delta = angle - PI.toFloat()
            val deltaSign = sign(delta)
            val deltaCorrected = deltaSign*(PI.toFloat()/2 - abs(delta))
            kiteActor.applyTorque(deltaCorrected*90f)
        } else {
            // RollUpState moves the kite itself after detaching, so the pin to center_obj is
            // skipped while it runs.
            if (getScriptRunner().getCurrentScriptClass() != RollUpState::class) {
                val point = getSkeleton().getAttachmentPosition("center_obj")
                kiteActor.setWorldX(point.getCoords()[0])
                kiteActor.setWorldY(point.getCoords()[1])
                kiteActor.setWorldZ(getFigure().getWorldZ())
                // The tilt sign is opposite to the figure's facing sign.
                kiteActor.setRotation(MAX_ANGLE*(-Direction.toSign(getFigure().getDirection())))
            }
        }

        // Each frame the kite and ropes take the figure's tint, so they match it under scene
        // lighting.
        for (a in actors) {
            ColorTransformUtil.copy(getFigure().content.requestColorTransform(), a.content.requestColorTransform())
        }
    }

    /**
     * Finishes inside enter, so it only makes the kite visible and takes no time.
     */
    inner class ShowKiteState : Script() {
        override fun getName() = "showKite"

        override fun enter() {
            kiteActor.setVisible(true)
            finish()
        }
    }

    inner class UnrollState : Script() {
        override fun getName() = "unroll"

        /**
         * attachRope is a no-op if already attached, but the factor is still reset to 0, so joints
         * start at zero length.
         */
        override fun enter() {
            rollAmount = 0f
            attachRope()
            updateRopeStiffness(0f)

            getAnimator().play(0, "stand", true)
        }

        override fun update(dt: Float) {
            rollAmount += dt
            // The factor grows linearly; for example, rollAmount 2.5 s gives 0.5. It is clamped to
            // 1 from 5 s onward.
            val ropeFactor = min(max(rollAmount/5f, 0f), 1f)
            updateRopeStiffness(ropeFactor)

            val finished = rollAmount >= 5f
            completeWhen(dt) { finished }
        }
    }

    inner class RollUpState : Script() {
        override fun getName() = "rollUp"

        override fun enter() {
            rollAmount = 0f

            getAnimator().play(0, "stand", true)
        }

        /**
         * The factor falls from 1 to 0 over 5 s. At 5 s the rope detaches, which empties
         * ropeJointIds, so later stiffness calls do nothing.
         */
        override fun update(dt: Float) {
            rollAmount += dt

            val ropeFactor = 1 - min(max(rollAmount/5f, 0f), 1f)
            updateRopeStiffness(ropeFactor)

            if (isAttached && rollAmount >= 5f) {
                detachRope()
            }

            var finished = false
            if (!isAttached) {
                val target = getSkeleton().getAttachmentPosition("center_obj")
                val maxAngle = MAX_ANGLE*(-Direction.toSign(getActor().getDirection()))
                val speed = 4.0f
                val kite = kiteActor
                // Exponential easing: each frame the remaining distance is multiplied by
                // exp(-4·dt). At dt = 0.016 that is about 0.938, so it does not depend on frame
                // rate.
                kite.setWorldX(target.getCoords()[0] + (kite.getWorldX() - target.getCoords()[0])*exp(-dt*speed))
                kite.setWorldY(target.getCoords()[1] + (kite.getWorldY() - target.getCoords()[1])*exp(-dt*speed))
                kite.setRotation(MathUtil.mix(maxAngle, kite.getRotation(), exp(-dt*speed)))

                // Done when the kite is within 1 unit of center_obj on both axes and its rotation
                // is within 1 of zero.
                finished = (
                    abs(kite.getWorldX() - target.getCoords()[0]) < 1f &&
                    abs(kite.getWorldY() - target.getCoords()[1]) < 1f &&
                    abs(kite.getRotation() - 0f) < 1f
                )
            }

            completeWhen(dt) { finished }
        }
    }

    /**
     * Lays the rope's 15 points evenly from the hand to the kite's rotated bottom vertex, point i
     * = end + (start − end)·i/14. Point 0 sits at the hand and point 14 at the kite, and point 14
     * is ball‑jointed to that vertex.
     */
    private fun attachRope() {
        if (isAttached) return
        isAttached = true

        val convexShape = kiteActor.content as Convex

        // add a collision polygon to the kite
        kiteActor.addConvexShape(3F, 0.5F, 1F, 0.3F, -1.2F, -25F)

        val ropeEndPoint = getSkeleton().getAttachmentPosition("object_l")
        val ropeStartPoint = kiteActor.getWorldPositionXY() + convexShape.getVertices()[2].rotate(kiteActor.getRotation())

        val ropeShape = ropeActor.content as Path
        for (i in 0..14) {
            ropeShape.getPoints()[i] = ropeEndPoint + (ropeStartPoint - ropeEndPoint)*(i/14f)
        }
        ropeActor.setVisible(true)
        // The joint ids kept here are the ones updateRopeStiffness later scales; UnrollState sets
        // them to 0 right after attaching.
        ropeJointIds += ropeActor.addRopeShape(ropeShape.getLength(), 0.1f,  Vector2(0f, 10f), 0f, true, true)
        kiteActor.addJointBall(ropeActor, 0, 14, convexShape.getVertices()[2], Vector2(0f, 0f))

        run {
            val ropeShape = freeRopeActor1.content as Path
            // Both tails are collapsed onto the rope start point, and their point 0 is jointed to
            // the same bottom vertex.
            ropeShape.getPoints().fill(ropeStartPoint)
            freeRopeActor1.setVisible(true)
            ropeJointIds += freeRopeActor1.addRopeShape(ropeShape.getLength()*2f, 0.1f, Vector2(0f, 18f), 1.3f, true)
            kiteActor.addJointBall(freeRopeActor1, 0, 0, convexShape.getVertices()[2], Vector2(0f))
        }

        run {
            val ropeShape = freeRopeActor2.content as Path
            ropeShape.getPoints().fill(ropeStartPoint)
            freeRopeActor2.setVisible(true)
            ropeJointIds += freeRopeActor2.addRopeShape(ropeShape.getLength()*2f, 0.1f, Vector2(0f, 12f), 1.3f, true)
            kiteActor.addJointBall(freeRopeActor2, 0, 0, convexShape.getVertices()[2], Vector2(0f))
        }
    }

    /**
     * Clears the joint ids first, then removes the physics shapes of all four actors and hides
     * them. Clearing isAttached returns onUpdate to skeleton pinning, except while RollUpState
     * runs.
     */
    private fun detachRope() {
        ropeJointIds.clear()
        kiteActor.removeShape()
        ropeActor.removeShape()
        freeRopeActor1.removeShape()
        freeRopeActor2.removeShape()

        freeRopeActor1.setVisible(false)
        freeRopeActor2.setVisible(false)
        freeRopeActor1.setVisible(false)
        ropeActor.setVisible(false)
        isAttached = false
    }

    /**
     * Sets the same length factor on every stored joint. The scripts pass values from 0 to 1.
     */
    private fun updateRopeStiffness(factor: Float) {
        val world = PhysicsManager.getEngine().getWorld()
        for (jointId in ropeJointIds) {
            world.setJointLengthFactor(jointId.toLong(), factor)
        }
    }

    companion object {
        /**
         * Tilt used with setRotation; it is signed opposite to the facing direction when the kite
         * is held or eased back.
         */
        val MAX_ANGLE = 0.6981317f
    }
}
