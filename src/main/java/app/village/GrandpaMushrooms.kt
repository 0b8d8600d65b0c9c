/*
 * Runs the grandpa actor through a mushroom-picking scene. doStart installs a mushroom gait and
 * entry actions. Each later doThinking call either plays a pluck, kick or look-around animation or
 * takes a random walking step. Before a step is queued, findNearestImpact tests it against an
 * indented screen-edge line and three border lines. The resulting Impact either shortens the step
 * or, when hard, runs its own reaction instead: ViewportImpact turns grandpa back or sends him
 * home, and BorderImpact searches nearby headings for a way out. The isPlucking field is set at
 * random after a step, and it makes the next call pick instead of walk.
 */
package app.village

import chance.WeightedRandom
import gait.GaitConfig
import gait.GaitParam
import geom.Geometry
import geom.LineSegment
import geom.Vector2
import naming.NameSeries
import crashreport.ErrorReporter
import rs.core.MpLogger
import rs.core.log
import rs.core.severe
import scene.CompassAngle
import walk.ScriptWalkTo
import behavior.StopAction
import skeleton.SkeletonConfig
import spine.HomeAnimations
import spine.ScriptGoHome
import spine.ScriptHome
import spine.ScriptLeaveHome
import spine.ScriptStartWalk
import village.Creature
import util.Env
import util.MathUtil
import motion.Direction
import yo.lib.mp.gl.landscape.core.LandscapeNest
import kotlin.math.sqrt
import kotlin.random.Random

class GrandpaMushrooms : GrandpaBaseScene("grandpa_mushrooms") {
    /**
     * Compared with factTime in ViewportImpact. Grandpa leaves for home instead of turning back
     * only after 180 000 is exceeded, and only while he faces direction 1 at the screen edge.
     */
    private val lifetimeMs: Long = 180_000L
    /**
     * These two sizes only feed borderLeft and borderRight, each minus 50, which gives 140 and 85.
     */
    private val borderWidth = 190f
    private val borderHeight = 135f

    override fun getSpeedScale(): Float = 2f

    /**
     * Both checks must pass, so a winter state overrides a "summer" or "autumn" season name.
     */
    override fun isPickingSeason(): Boolean =
        !seasonState().isWinter() && (season == "summer" || season == "autumn")

    /**
     * The JvmName keeps this property's getter from clashing with the private function
     * getBorderRect(). The value is built once, on first use, from the bounds at that moment. The
     * bottom and top lines in findBorderImpact are rebuilt on every call.
     */
    @get:JvmName("borderRectValue")
    private val borderRect: LineSegment by lazy { getBorderRect() }

    /**
     * && binds tighter than ||, so any "mushrooms/idle" name counts, while "mushrooms/walk" names
     * count only without "home_". For example, "mushrooms/walk_home_in" is not a walk animation.
     */
    override fun isWalkAnim(baseAnim: String): Boolean {
        return baseAnim.startsWith("mushrooms/walk") && !baseAnim.contains("home_") || baseAnim.startsWith("mushrooms/idle")
    }

    /**
     * Class for handling viewport impact
     */
    private inner class ViewportImpact(
        private val side: Int, // screen side
        fraction: Float,
        delta: Vector2
    ) : Impact(fraction, delta) {

        /**
         * Returns whichever spawn x lies further out on this side: grandpa's own off-viewport x,
         * or the fixed ±300 when that x would fall inside it. For example, with a negative side
         * sign an off-viewport x of -250 gives -300, while -420 is kept.
         */
        fun getSpawnX(): Float {
            val xWithIndent = Direction.sign(side) * 300f // add indent
            val xFromScript = grandpa.offViewportWorldX(side)
            return if (Direction.sign(side) * (xFromScript - xWithIndent) < 0) xWithIndent else xFromScript
        }

        override fun toString(): String =
            "View, ${super.toString()}, side=${Direction.nameOf(side)}"

        /**
         * The shortened step and a 500 ms wait come first; the repositioning runs in the callback
         * after them.
         */
        override fun execute() {
            addStepGo(grandpa.worldPositionXZ.add(delta))
            addWait(500L)
            addCallback {
                log("Off Viewport spawn, impact.side=${Direction.nameOf(side)},  pos=${grandpa.worldPositionXZ}")
                // With the lifetime passed and grandpa facing direction 1, he is placed at the
                // bottom z of the scene bounds just off this edge. addInitialBehaviors then queues
                // the walk home.
                if (grandpa.direction == 1 && factTime > lifetimeMs) {
                    grandpa.worldZ = sceneContext().bounds().bottomZ().get()
                    grandpa.worldX = getSpawnX()
                    deferIfGoneTooFar()
                    addInitialBehaviors()
                } else {
                    // Otherwise grandpa's direction becomes the opposite of the side he crossed,
                    // he is re-spawned just outside that side, and he walks 200 units along the
                    // new direction.
                    grandpa.direction = Direction.opposite(side)
                    grandpa.worldX = getSpawnX()

                    log("new offViewportWorldX=${grandpa.worldX}, direction=${grandpa.direction}, viewportSideWorldX.left=${grandpa.viewportSideWorldX(1)}")
                    deferIfGoneTooFar()

                    // Direction 2 maps to compass angle 0; any other direction maps to 180.
                    val angle = if (grandpa.direction == 2) 0 else 180
                    grandpa.turnTo(angle)

                    runAction(ScriptWalkTo(Vector2(grandpa.worldX + Direction.sign(grandpa.direction) * 200f, grandpa.worldZ)))
                }
            }
        }
    }

    /**
     * Class for handling border impact
     */
    private inner class BorderImpact(fraction: Float, delta: Vector2) : Impact(fraction, delta) {
        override fun toString(): String = "Border, ${super.toString()}"

        override fun execute() {
            run<Unit> {
                // These are candidate turns relative to the current heading, each paired with a
                // priority. The first free entry in this array order is the one used, so -45 is
                // tried before 45 and 180 comes last.
                val correctors = arrayOf(
                    4f to -45,
                    4f to 45,
                    3f to -90,
                    3f to +90,
                    2f to -135,
                    2f to 135,
                    1f to 180
                )
                val currentAngle = ixriTix().compassAngle()
                val isVerticalRotationAllowed = ixriTix().config().rotation().isVerticalAllowed()
                log("searching for way out...")

                val alternativeBest = correctors.mapNotNull { (priority, rawAngle) ->
                    val angle = (currentAngle + rawAngle + 360) % 360
                    if (CompassAngle.isVertical(angle) && !isVerticalRotationAllowed) {
                        log("vertical angle skipped, angle=$angle")
                        null
                    } else {
                        // Each allowed heading is probed with a 50-unit step. Only headings whose
                        // probe meets no border at all are kept, as (priority, angle) pairs.
                        val d = ixriTix().stepDelta(angle, 50f)
                        val newImpact = findBorderImpact(d)
                        if (newImpact != null) {
                            log("relAngle=$rawAngle, impact=$newImpact, reactionDelta=$d")
                        }
                        if (newImpact == null) Pair(priority, angle) else null
                    }
                }

                // With every heading blocked, the position and angle are written to the error
                // report before the exception leaves execute.
                if (alternativeBest.isEmpty()) {
                    ErrorReporter.setString("pos", grandpa.worldPositionXZ.toString())
                    ErrorReporter.setInt("currentAngle", currentAngle)
                    throw IllegalStateException("Border hard impact. No way out found.")
                }

                var bestTurn = alternativeBest[0]

                // a diagonal turn into the other half is replaced by a straight one, if there is any
                if (!isVerticalRotationAllowed
                    && CompassAngle.isDiagonal(bestTurn.second)
                    && CompassAngle.sideOf(currentAngle) != CompassAngle.sideOf(bestTurn.second)
                ) {
                    // This takes the first free heading of 0 or 180, the only angles with a
                    // remainder of zero. That heading must lie on the same side as the diagonal,
                    // or the check throws. If no such heading exists, the diagonal stays.
                    alternativeBest.firstOrNull { it.second % 180 == 0 }?.let {
                        if (CompassAngle.sideOf(it.second) != CompassAngle.sideOf(bestTurn.second)) {
                            throw IllegalStateException("Check failed.")
                        }
                        bestTurn = it
                    }
                }

                val bestAngle = bestTurn.second
                // The escape step uses the same 50-unit length as the probe, so the probe found
                // this step border-free.
                val bestDelta = ixriTix().stepDelta(bestAngle, 50f)

                log("after hard impact, delta=$bestDelta, bestAngle=$bestAngle")

                // moving away
                addStepGo(grandpa.worldPositionXZ.add(bestDelta))
            }
        }
    }

    /**
     * fraction is where the crossing lies along the tested step, and delta is the step grandpa may
     * take instead. hard marks impacts whose execute replaces the step entirely; doThinking then
     * calls apply and returns. isForward separates crossings ahead (fraction > 0) from those at or
     * behind the start.
     */
    private abstract class Impact(private val fraction: Float, val delta: Vector2) {
        var hard: Boolean = false

        abstract fun execute()

        fun apply() {
            execute()
        }

        override fun toString(): String {
            return "delta=$delta"
        }

        fun isForward() = fraction > 0f
    }

    /**
     * Returns a hard impact at once when any crossing lies at or behind the start. Otherwise it
     * returns the crossing whose shortened step is shortest, or null.
     */
    private fun findBorderImpact(dst: Vector2): Impact? {
        // The step line is lengthened by 50 so that a border just past the end is still found.
        // Fractions below therefore refer to the lengthened line.
        val stepLine = LineSegment(grandpa.worldPositionXZ, grandpa.worldPositionXZ.add(dst)).copy()
        stepLine.extend(50f)

        // These lines use the current bounds' bottom and top z. The bottom line runs toward +x and
        // the top line toward -x.
        val borderRectBottom = LineSegment(Vector2(0f, borderBottom), Vector2(100f, borderBottom))
        val borderRectTop = LineSegment(Vector2(100f, borderTop), Vector2(0f, borderTop))

        var impactFraction = 0f
        var closestImpact: Vector2? = null

        for (border in arrayOf(borderRect, borderRectBottom, borderRectTop)) {
            // Any border the lengthened step's end does not pass is skipped.
            if (!Geometry.isBeyond(border, stepLine.end())) continue

            val fraction = stepLine.intersect(border)

            if (fraction == null || fraction > 1) {
                // no chance
                continue
            }
            // A fraction of zero or below means grandpa already stands at or past this border. The
            // hard impact's delta is dst scaled by that fraction, so it is zero or points
            // backward.
            if (fraction <= 0) {
                // stuck
                return BorderImpact(fraction, dst.mul(fraction)).apply { hard = true }
            }

            // fraction is > 0 && <= 1 here;
            // the step is shortened so that it stops before the border
            val deltaLengthToTriggerAfterBorder = 50f

            // The lengthened line is cut at the crossing and then pulled back by 50. That leaves a
            // step which stops short of the border.
            val stepToBorder = stepLine.copy()
            stepToBorder.scale(fraction)
            stepToBorder.extend(-deltaLengthToTriggerAfterBorder)

            // When several borders are crossed, the shorter shortened step wins; the first one
            // found is taken without comparison.
            val closest = closestImpact
            if (closest != null) {
                val impactPointDistance = stepToBorder.vector().let {
                    sqrt(it.values()[0] * it.values()[0] + it.values()[1] * it.values()[1])
                }
                val closestDistance = sqrt(closest.values()[0] * closest.values()[0] + closest.values()[1] * closest.values()[1])
                if (!(impactPointDistance < closestDistance)) continue
            }
            closestImpact = stepToBorder.vector()
            impactFraction = fraction
        }

        // The impact is hard when the remaining step is under 50. In that case doThinking runs the
        // escape search instead of taking a tiny step.
        return closestImpact?.let {
            BorderImpact(impactFraction, it).apply {
                hard = sqrt(it.values()[0] * it.values()[0] + it.values()[1] * it.values()[1]) < 50f
            }
        }
    }

    /**
     * Read from the scene bounds on every access, as borderBottom is.
     */
    private val borderTop: Float
        get() = sceneContext().bounds().topZ().get()

    private val borderRight: Float
        get() = borderHeight - 50f

    private val borderBottom: Float
        get() = sceneContext().bounds().bottomZ().get()

    private val borderLeft: Float
        get() = borderWidth - 50f

    /**
     * Despite its name, this is one segment from (borderLeft, borderBottom) to (borderRight,
     * borderTop), so the border slants from x 140 at the bottom to x 85 at the top.
     */
    private fun getBorderRect(): LineSegment {
        return LineSegment(
            Vector2(borderLeft, borderBottom),
            Vector2(borderRight, borderTop)
        )
    }

    /**
     * Mirrors findBorderImpact for the screen edge on the side the step heads toward. Here the
     * line sits 300 inside the edge, or at ±300, and the step is not lengthened.
     */
    private fun findViewportImpact(dst: Vector2): Impact? {
        // A step with negative x tests side 1; zero or positive x tests side 2.
        val side = if (dst.values()[0] < 0) 1 else 2
        val viewportSide = getSideBoundary(side, 300f)
        val movementLine = LineSegment(grandpa.worldPositionXZ, grandpa.worldPositionXZ.add(dst))

        val intersects = Geometry.isBeyond(viewportSide, movementLine.end())
        if (!intersects)
            return null

        val fraction = movementLine.intersect(viewportSide)
        if (fraction == null || fraction > 1) {
            // no chance
            return null
        }
        // Grandpa is already past the indented line. A 100-unit step along his facing direction is
        // intersected with the unindented edge, and the hard impact carries that step scaled by
        // the result. If the step misses the edge, the exception propagates.
        if (fraction <= 0) {
            // stuck in off-viewport area
            val borderedStep = Vector2(Direction.sign(grandpa.direction) * 100f, 0f)
            val borderedImpact = LineSegment(grandpa.worldPositionXZ, grandpa.worldPositionXZ.add(borderedStep))
                .intersect(getSideBoundary(side, 0f)) ?: throw IllegalStateException(
                "Required value was null."
            )
            return ViewportImpact(side, borderedImpact, borderedStep.mul(borderedImpact)).apply { hard = true }
        }

        return ViewportImpact(side, fraction, dst.mul(fraction))
    }

    /**
     * When both impacts exist, a forward border impact yields to a viewport impact that is
     * backward or shorter; any backward border impact wins. For example, a forward border delta of
     * 120 and a forward viewport delta of 80 give the viewport impact.
     */
    private fun findNearestImpact(dst: Vector2): Impact? {
        val viewport = findViewportImpact(dst)
        val border = findBorderImpact(dst)

        return if (viewport == null && border == null) {
            null
        } else if (viewport == null) {
            border
        } else if (border == null) {
            viewport
        } else if (border.isForward() && (!viewport.isForward() || viewport.delta
                .let { sqrt(it.values()[0] * it.values()[0] + it.values()[1] * it.values()[1]) } < border.delta.let { sqrt(it.values()[0] * it.values()[0] + it.values()[1] * it.values()[1]) })) {
            viewport
        } else {
            border
        }
    }

    /**
     * Set with probability 0.5 after a walking step, so that the next doThinking call picks or
     * looks around. That call clears it again.
     */
    private var isPlucking: Boolean = false

    override fun doThinking() {
        if (isPlucking) {
            isPlucking = false

            pluckOrLookAround()
        } else {
            isPlucking = Random.nextFloat() < 0.5f

            deferIfGoneTooFar()

            val compassAngle = chooseNextAngle()

            // Straight headings get a step of 100 up to 400, and diagonal ones 50 up to 75, since
            // Random.nextFloat returns values in [0, 1).
            var delta = ixriTix().stepDelta(
                compassAngle,
                if (CompassAngle.isStraight(compassAngle))
                    Random.nextFloat() * 300f + 100f
                else
                    Random.nextFloat() * 25f + 50f
            )

            val pos = ixriTix().worldPositionXZ
            // Used only in the log line below; it is null when the actor is not a Creature.
            val angle = (actor() as? Creature)?.angleText()

            log("doThinking(), delta=$delta, pos=$pos, currentAngle=$angle, nextAngle=$compassAngle")

            // Any impact replaces the step with its shortened delta. A hard impact instead runs
            // its own reaction, and the plain step below is skipped.
            findNearestImpact(delta)?.let { impact ->
                log("impact=$impact, isHard=${impact.hard}")
                delta = impact.delta

                // A forward delta longer than 500 is only reported; the step still proceeds.
                if (impact.isForward() && impact.delta
                        .let { sqrt(it.values()[0] * it.values()[0] + it.values()[1] * it.values()[1]) } > 500
                ) {
                    severe("impact delta length is too long")
                }

                if (impact.hard) {
                    impact.apply()
                    return
                }
            }
            log("before stepgo")
            addStepGo(grandpa.worldPositionXZ.add(delta))
            log("after stepgo")
        }
    }

    /**
     * 20% of calls look around, with 80% of those waiting and the rest playing look_for, and 80%
     * of look-arounds end there. That leaves 0.8 + 0.2·0.2 = 0.84 of calls playing an animation
     * below, which is a pluck 70% of the time.
     */
    private fun pluckOrLookAround() {
        val pluckProb = 0.7f
        if (Random.nextFloat() < 0.2f) { // look around
            if (Random.nextFloat() < 0.8f) { // quick look around
                addWait((WeightedRandom.range(1f, 3f) * 1000L).toLong())
            } else { // searching animation
                clearAllTracks()
                playAnimation("mushrooms/look_for")
            }
            if (Random.nextFloat() < 0.8f) {
                return
            }
        }
        // This local shadows the isPlucking field and does not change it.
        val isPlucking = Random.nextFloat() < pluckProb
        var mushroom: String? = null
        var anim = if (isPlucking) {
            // The default mushroom is picked 5% of the time; otherwise the pick comes from
            // extraMushroomTextures.
            mushroom = if (Random.nextFloat() < 0.05f) defaultMushroom else extraMushroomTextures[Random.nextInt(
                extraMushroomTextures.size
            )]

            // Special mushrooms get pluck or throw_away with weights 0.4 and 0.1. The default
            // mushroom gets pluck_fun 80% of the time. Any other case gets pluck_surprise at 40%,
            // otherwise plain pluck.
            if (mushroom in specialMushrooms)
                WeightedRandom.weighted(0.4f to "mushrooms/pluck", 0.1f to "mushrooms/throw_away")
            else if (mushroom == defaultMushroom && Random.nextFloat() < 0.8f) {
                "mushrooms/pluck_fun"
            } else if (Random.nextFloat() < 0.4f) {
                "mushrooms/pluck_surprise"
            } else {
                "mushrooms/pluck"
            }
        } else WeightedRandom.weighted(0.5f to pickKickAnim(), 0.5f to "mushrooms/it_seemed")

        clearAllTracks()

        if (isPlucking) {
            // Every pluck branch above assigns mushroom, so this throw is not reached.
            mushroom ?: throw IllegalStateException("Required value was null.")
            // These two callbacks sit before and after playAnimation. They set the chosen texture
            // on the "mushroom" attachment and then reset it to "".
            addCallback {
                grandpa.spine.setAttachment("mushroom", mushroom)
            }
            playAnimation(anim)
            addCallback {
                grandpa.spine.setAttachment("mushroom", "")
            }
        } else {
            playAnimation(anim)
        }
    }

    private fun pickKickAnim(): String {
        return WeightedRandom.pick(
            arrayOf(
                "mushrooms/kick_muhomor",
                "mushrooms/kick_poganka"
            )
        )
    }

    private fun chooseNextAngle(): Int {
        val currentAngle = ixriTix().compassAngle()
        var toBorder = false
        // Only when grandpa faces direction 2 at a positive x does he look 100 units ahead along
        // +x for borderRect.
        if (grandpa.direction == 2 && ixriTix().worldX > 0) {
            val lookingAheadImpact = LineSegment(
                Vector2(ixriTix().worldX, ixriTix().worldZ),
                Vector2(ixriTix().worldX + 100f, ixriTix().worldZ)).intersect(borderRect)

            if (lookingAheadImpact != null) {
                // The fraction times 100 is the distance to the border along the 100-unit
                // look-ahead. MathUtil.map takes 0 to probability 1 and 250 to 0.01, so a close
                // border almost surely turns him around.
                val prob = MathUtil.map(lookingAheadImpact * 100f, 0f, 250f, 1f, 0.01f)
                toBorder = Random.nextFloat() < prob
            }
        }

        // Otherwise, half the time a diagonal heading is kept, or a straight one is turned 45
        // either way, so 90 becomes 45 or 135. The rest goes to CompassAngle.nextAngle.
        val shouldToBuildings = Random.nextFloat() < 0.5f
        return if (toBorder)
            (currentAngle + 180) % 360
        else if (shouldToBuildings)
            if (CompassAngle.isDiagonal(currentAngle)) currentAngle
            else {
                check(CompassAngle.isStraight(currentAngle))
                currentAngle + (45 * if (Random.nextBoolean()) 1 else -1)
            }
        else CompassAngle.nextAngle(currentAngle)
    }

    /**
     * Builds the line of the given screen side, moved inwards by [indent].
     */
    private fun getSideBoundary(side: Int, indent: Float): LineSegment {
        // The line runs from the near z to 500 units deeper. The fallback x of ±300 at near z is
        // projected to screen and back at the deeper z, so the fallback line follows the
        // perspective.
        val viewport = landscapeView().projector()
        val bottom = viewport.nearZ()
        val top = 500f + bottom
        var poiXBottom = Direction.sign(side) * 300f
        var poiXTop = viewport.toWorldX(viewport.toScreenX(poiXBottom, bottom), top)

        // These are the actor's screen-side world x at both depths, moved inward by indent.
        val scrXAtBottom = actor().sideWorldXAt(side, bottom) - Direction.sign(side) * indent
        val scrXAtTop = actor().sideWorldXAt(side, top) - Direction.sign(side) * indent
        // the screen side is used unless it lies inside the fixed indent
        if (!(Direction.sign(side) * (scrXAtBottom - poiXBottom) < 0f)) {
            poiXBottom = scrXAtBottom
            poiXTop = scrXAtTop
        }
        val bottomPoint = Vector2(poiXBottom, bottom)
        val topPoint = Vector2(poiXTop, top)
        val boundary = LineSegment(bottomPoint, topPoint)
        // Side 2 gets the reversed segment, mirroring the opposite orientations of the bottom and
        // top lines in findBorderImpact.
        if (side == 2)
            boundary.reverse()

        return boundary
    }

    override fun doStart() {
        log("GrandpaMushrooms.doStart()")
        val gaitConfig = GaitConfig()
        gaitConfig.setName("mushrooms")
        val skeletonConfig = SkeletonConfig("mushrooms").also {
            it.setWalkAnimation("mushrooms/walk")
            it.setAnimationSpeed(0.55f)
            it.setWalkFrames(7)
            it.setTurnFrames(5)
            // Step lengths scale with actor().scale(); the diagonal step and turn offsets below
            // scale with grandpa.scale().
            it.setStepLengthX(GaitParam(actor().scale() * 8f))
            it.setStepLengthZ(GaitParam(actor().scale() * 6.1f))
            it.setStepOffsets(
                mapOf(
                    CompassAngle.AngleType.DIAGONAL to mapOf(
                        CompassAngle.Facing.FRONT to (GaitParam(Vector2(
                            0.55f,
                            4.95f
                        ).mul(grandpa.scale()))),
                        CompassAngle.Facing.BACK to (GaitParam(Vector2(
                            11.13f,
                            3.5f
                        ).mul(grandpa.scale())))
                    )
                )
            )
            it.setTurnOffsets(
                mapOf(
                    CompassAngle.AngleType.DIAGONAL to mapOf(
                        CompassAngle.Facing.FRONT to (GaitParam(Vector2(
                            3.57f,
                            3f
                        ).mul(grandpa.scale()))),
                        CompassAngle.Facing.BACK to (GaitParam(Vector2(
                            2.17f,
                            1.28f
                        ).mul(grandpa.scale())))
                    )
                )
            )
        }
        gaitConfig.setSkeleton(skeletonConfig)
        gaitConfig.setRotationAnimation("mushrooms/rotation/180")
        val markers = GaitConfig.MarkerSettings()
        markers.setLeftHand(false)
        markers.setHand(true)
        gaitConfig.setMarkers(markers)

        grandpa.setGaitConfig(gaitConfig)
        grandpa.setHomeAnimations(HomeAnimations("mushrooms/home_out", "mushrooms/home_in"))
        grandpa.setGait("walk")
        grandpa.direction = 2
        // If grandpa can enter from side 1, he is placed at x 0, 200 below the bottom z. Otherwise
        // the queued actions stop him, exit home, leave home and start walking.
        if (canEnterFrom(1)) {
            enterFrom(1)
            setWorldPos(Vector2(0f, sceneContext().bounds().bottomZ().get() - 200f))
        } else {
            addAction(StopAction())
            addAction(ScriptHome.Exit())
            addAction(ScriptLeaveHome())
            addAction(ScriptStartWalk())
        }
    }

    /**
     * Removes the gait config and home animations installed by doStart.
     */
    override fun doFinish() {
        log("GrandpaMushrooms.doFinish()")

        grandpa.setGaitConfig(null)
        grandpa.setHomeAnimations(null)
    }

    /**
     * Walks to the origin ending in direction 1, then queues a stop and the way home before
     * scheduleNext.
     */
    private fun addInitialBehaviors() {
        val walk = ScriptWalkTo(2, Vector2(0f, 0f))
        walk.setFinalDirection(1)
        runAction(walk)
        addAction(StopAction())
        addAction(ScriptGoHome())
        scheduleNext()
    }

    /**
     * Every walking step of the scene goes through here as an immediate walk with idle-on-action
     * set.
     */
    private fun addStepGo(dst: Vector2) {
        log("addStepGo(), dst=$dst")
        val walk = ScriptWalkTo(dst)
        walk.setIdleOnAction(true)
        walk.setImmediate(true)
        runAction(walk)
    }

    private fun deferIfGoneTooFar(pos: Vector2? = null) {
        val myPos = pos ?: grandpa.worldPositionXZ
        // Only an x above 500 or a z beyond maxZ triggers the handling.
        if (myPos.values()[0] > 500 || myPos.values()[1] > sceneContext().bounds().maxZ().get()) {
            // In rd mode the landscape's play flag is cleared and the function returns, leaving
            // the position as it is.
            if (MpLogger.rd) {
                (landscapeView().parent as LandscapeNest).play = false
                return
            }
            ErrorReporter.setFloat("x", myPos.values()[0])
            ErrorReporter.setFloat("z", myPos.values()[1])
            val e = IllegalStateException("DEFERRED 500 ms. " +
                    "Grandpa gone way too far")
            // In debug builds the exception is thrown 500 ms later through the stage's thread
            // controller. In every other non-rd case it is only recorded, after the position reset
            // to x 0 at homeZ.
            if (Env.isDebug) {
                landscapeView().stage?.threadController?.setTimeout({ throw e }, 500L)
            }
            grandpa.worldX = 0f
            grandpa.worldZ = sceneContext().bounds().homeZ().get()
            ErrorReporter.recordException(e)
        }
    }

    companion object {
        private val mushroomTextures = NameSeries.create("mushroom_", 16, 0)
        /**
         * Index 0 is dropped, so random picks in pluckOrLookAround exclude the first entry;
         * defaultMushroom is chosen separately.
         */
        private val extraMushroomTextures = mushroomTextures.copyOfRange(1, mushroomTextures.size)
        private val defaultMushroom = "mushroom_0"
        /**
         * Mushrooms in this list get pluck or throw_away instead of the fun or surprise
         * animations.
         */
        private val specialMushrooms = arrayOf(
            "mushroom_1", "mushroom_2", "mushroom_4", "mushroom_6", "mushroom_7", "mushroom_8",
            "mushroom_12", "mushroom_13", "mushroom_14"
        )
    }
}
