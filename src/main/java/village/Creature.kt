/*
 * A village resident built on LandscapeComponent, adding scene running, props, items, gait,
 * heading and placement. He runs at most one Location scene at a time: perform cancels the old
 * scene, tick advances the current one and drops it once it finishes, and when he is idle a new
 * scene is made from his day. Props are built once per name and hung on numbered prop slots. Items
 * form a list whose last entry is the one held. Many members are aliases of others for the scenes
 * that call them.
 */
package village

import gait.AnimationParams
import geom.Vector2
import geom.Vector3
import location.Location
import rs.core.event.ValueSignal
import walk.WalkAnimationSet

import rs.lib.mp.spine.SpineTrackEntry
import scene.Arena
import scene.LandscapeComponent
import script.ActorDescriptor

/** A resident of the village: he loads, resets, enters the stage, performs scripts and carries props. */
open class Creature(arena: Arena) : LandscapeComponent(arena) {
    /**
     * The scene that perform started; tick and reset clear it.
     */
    private var currentScene: Location? = null
    private var componentListener: ((LandscapeComponent) -> Unit)? = null
    /**
     * Props made by attachProp, kept by name so that each prop is built once and then reused.
     */
    private val props = HashMap<String, LandscapeComponent>()
    val descriptor = ActorDescriptor()

    /** The scene he performs, else the component script he runs. */
    fun getCurrentScript(): action.Step? = currentScene ?: runningScript

    /** Cancels the script he runs, if any, and starts [next]. */
    open fun perform(next: Location) {
        // The old scene is cancelled before it is replaced, so two scenes never run side by side.
        currentScene?.cancel()
        currentScene = next
        next.run(this)
    }

    fun runScript(next: Location) = perform(next)

    open fun tick(dt: Float) {
        val current = currentScene
        if (current != null) {
            current.tick(dt)
            // The identity check keeps any scene that the old one's tick put in its place; only
            // the finished scene is dropped.
            if (current.isFinished && currentScene === current) currentScene = null
        }
        // A fresh day scene is made each time he is left with neither a scene nor a component
        // script, so his day restarts after any directed scene ends.
        if (currentScene == null && runningScript == null) day?.let { perform(it()) }
    }

    /** The day he lives on his own, begun anew whenever he is left with no scene. */
    private var day: (() -> Location)? = null

    /** Gives him his day, begun at once unless a scene has him, else when that scene leaves him. */
    fun beginDay(make: () -> Location) {
        day = make
        // If he is busy, the day waits until tick finds him idle.
        if (!isBusy()) perform(make())
    }

    /** Drops what he was doing and stands idle. */
    open fun reset() {
        // Cancels the scene, then clears the tracks and the activity and stands him up. The day is
        // kept, so the next tick may begin it again.
        currentScene?.cancel()
        currentScene = null
        clearAllTracks()
        clearActivity()
        setStand()
    }

    fun enterStage() {
        isVisible = true
        addToScene()
    }

    fun resetAnimation() = setStand()

    fun resetToIdle() = resetAnimation()

    /**
     * He counts as busy with either a scene or a component script.
     */
    fun isBusy() = getCurrentScript() != null

    /**
     * There is a single listener, replaced on each call, and it is told whenever a prop is
     * attached or detached.
     */
    fun setComponentListener(listener: (LandscapeComponent) -> Unit) {
        componentListener = listener
    }

    /** Hangs the prop [name] (its skeleton from his folder) on his slot "prop[slot]", playing its animation on [track]. */
    fun attachProp(track: Int, slot: Int, name: String, skin: String?, mass: Float, scale: Float, offset: Vector2, pivot: Vector2 = Vector2(0f), angleBias: Float = 0f, rotation: Float = 0f) {
        // getOrPut builds the prop on first use only. Later calls reuse it, and load it, set its
        // skin and play its animation again.
        val prop = props.getOrPut(name) {
            LandscapeComponent(arena).also {
                it.name = name
                it.folder = folder
                it.skinFolder = skinFolder
                // The prop's skeleton is named after the prop and read from his own folder.
                it.skeletons = arrayOf("$name.skel")
            }
        }
        prop.load()
        if (skin != null) prop.skin = skin
        prop.playAnimation(track, "animation", loop = true)
        // A prop that is already attached is only restarted, and the listener is not told again.
        if (isChildAttached(prop)) return
        // Slot 1 becomes the slot named prop1, and rotation is added to angleBias.
        attachActorToSlot("prop$slot", "prop$slot", mass, scale, angleBias + rotation, pivot.x, pivot.y, offset.x, offset.y, 0f, false, prop)
        componentListener?.invoke(prop)
    }

    fun detachProp(name: String) {
        val prop = props[name] ?: return
        // A prop that was never made, or is not attached, is left alone.
        if (!isChildAttached(prop)) return
        removeSkeletonFromSlot(name)
        componentListener?.invoke(prop)
    }

    fun getTrackNames() = trackAnimNames

    /** The speed the current animation moves him at (walkSpeed is his gait's). */
    @JvmName("currentWalkSpeed")
    fun getWalkSpeed() = getCurrentAnimationSpeed()

    fun setAnimation(track: Int, params: AnimationParams): SpineTrackEntry =
        playAnimation(track, params.name, params.loop, speed = params.speed, mix = params.mixDuration)

    private val steps = ValueSignal<Int>()

    /** The walks he takes with props in hand, when they differ from his own. */
    @set:JvmName("assignWalkAnimationSet")
    var walkAnimationSet: WalkAnimationSet? = null

    fun setWalkAnimationSet(value: WalkAnimationSet?) {
        walkAnimationSet = value
    }

    /** Tells each step of his walks, with 1 for walking and 2 for running. */
    fun stepSignal() = steps

    // ── Members the winter, sled, fishing and bench scenes use ──

    private var lane = lanes.Lane.Id.NONE
    /**
     * Held items in the order they were taken, with no duplicates.
     */
    private val items = ArrayList<String>()

    fun setSpeedProvider(value: ((String, Float) -> Float)?) = setSpeedFunction(value)

    /** Plays [name] on [track] at once, or after what the track plays when [queue] is set. */
    fun queueAnimation(track: Int, name: String, loop: Boolean, queue: Boolean): SpineTrackEntry? =
        playAnimation(track, name, loop, queue)

    /** The x of the village's edge on the side of [direction]. */
    fun getEdgeX(direction: Int) = motion.Direction.toSign(direction) * scene.levels.PathGraph.EDGE_X

    /**
     * He is out of bounds past either edge, whichever way he faces.
     */
    fun isOutOfBounds() = kotlin.math.abs(worldX) > scene.levels.PathGraph.EDGE_X

    /** The lane he is on. */
    fun setLocation(value: lanes.Lane.Id) {
        lane = value
    }

    fun getLocation() = lane

    fun setWorldPositionXZ(position: Vector2) {
        worldX = position.x
        worldZ = position.y
    }

    fun resetState() = reset()

    /** Runs the component script [next] instead of a scene, and calls [callback] when it ends. */
    fun runScript(next: script.Script, callback: (scene.SceneEvent) -> Unit) {
        // The scene is cancelled and cleared first, so the component script runs alone.
        currentScene?.cancel()
        currentScene = null
        // The callback is added before the script starts, so it is already in place even if the
        // script ends right away.
        next.onFinished.add(callback)
        runScript(next)
    }

    /** Performs [next] and calls [callback] when it ends. */
    fun runScript(next: Location, callback: (scene.SceneEvent) -> Unit) {
        next.onFinished.add(callback)
        perform(next)
    }

    /** Takes the item in his paws or hands; the last one taken is the one held. */
    fun addItem(id: String) {
        // Removing first keeps one copy and moves it to the end. With [a, b], addItem(a) gives [b,
        // a], and a is then held.
        items.remove(id)
        items.add(id)
    }

    fun hasItem(id: String) = id in items

    /**
     * This is null when he holds nothing.
     */
    fun getHeldItem() = items.lastOrNull()

    /** Hangs [prop] on his first prop slot, playing its animation on track 1. */
    fun attachProp(prop: props.Prop) = attachProp(1, 1, prop.name, null, 0f, 1f, Vector2(0f))

    fun setGait(name: String) {
        gaitName = name
    }

    @JvmName("selectGaitName")
    fun setGaitName(name: String) = setGait(name)

    fun play(track: Int, name: String, loop: Boolean) = playAnimation(track, name, loop)

    fun play(track: Int, params: AnimationParams) = setAnimation(track, params)

    fun playAnimation(track: Int, slot: Int, name: String, skin: String?, mass: Float, scale: Float, offset: Vector2) =
        attachProp(track, slot, name, skin, mass, scale, offset)

    fun detachObject(name: String) = detachProp(name)

    fun trackEntry(track: Int) = spine.state.getCurrent(track)

    fun position() = Vector3(worldX, worldY, worldZ)

    /** Where the named attachment point of his skeleton is in the world. */
    fun getAttachmentPosition(name: String) = getWorldBonePosition(name)

    @get:JvmName("directionSignValue")
    val directionSign: Float
        get() = motion.Direction.toSign(direction)

    fun getDirectionSign() = directionSign

    /** What a partner aims at when it joins him: himself. */
    fun createTarget() = this

    /** Lets go of every prop he holds. */
    fun releaseResources() = props.keys.toList().forEach { detachProp(it) }

    /** His run is over once he has passed the village's edge on the side he heads to. */
    val isFinished: Boolean
        get() = directionSign * worldX > scene.levels.PathGraph.EDGE_X

    fun attach(track: Int, slot: Int, name: String, skin: String?, mass: Float, scale: Float, offset: Vector2) =
        attachProp(track, slot, name, skin, mass, scale, offset)

    fun detach(name: String) = detachProp(name)

    /** How far back he stands, in the landscape's depth units. */
    fun getDistanceMeters() = worldZ / landscapeView.viewInfo.depthUnit


    /** The speed his animations move him at, by name and phase (NaN: the gait's own rules). */
    var speedFun: ((String, Float) -> Float)? = null
        set(value) {
            // The function is stored and also handed to the component, so his animations use it at
            // once.
            field = value
            setSpeedFunction(value)
        }

    // ── What the village's debug table (LevelActions) asks of a resident ──

    /** The scene he performs. */
    val script: Location?
        get() = currentScene

    /** Whether he lives his day on his own when no one directs him. */
    var isAutonomous = true
        private set

    fun performNow(next: Location) = perform(next)

    fun play(next: Location) = perform(next)

    fun play(next: script.Script) = runScript(next)

    /** Takes up the activity at once. */
    @JvmName("takeActivity")
    fun setActivity(name: String) {
        // The activity becomes the going activity and is entered immediately.
        goingActivity = name
        enterGoingActivity()
    }

    /** He may take up the activity while he has none, or has it already. */
    fun isActivityAllowed(name: String) = activity == null || activity == name

    fun setDepth(z: Float) {
        worldZ = z
    }

    fun edgeX(direction: Int) = getEdgeX(direction)

    val width: Float
        get() = bounds.getWidth()

    /** The x range the view shows at his depth. */
    fun visibleRange() = util.FloatRange(findX(-1f, worldZ), findX(1f, worldZ))

    /** The x range he may walk on: the village between its edges. */
    fun walkRange() = util.FloatRange(-scene.levels.PathGraph.EDGE_X, scene.levels.PathGraph.EDGE_X)

    /** Puts him at a random x of his lane, his whole width inside the village. */
    fun placeAtRandom() {
        // The walk range shrinks by his width on each side. With edges at ±1000 and a width of
        // 100, x is drawn from -900..900. A width beyond the edge makes the range cross, and then
        // he is placed at its min.
        worldX = walkRange().also { it.expand(-width) }.random()
    }

    fun placeRandomlyOnLane() = placeAtRandom()

    fun setAutonomous(value: Boolean) {
        isAutonomous = value
    }

    fun setSkinName(value: String) {
        skin = value
    }

    fun setCostume(value: String?) {
        skin = value
    }

    /** Shows him in his bare human skin. */
    fun showSkin() {
        skin = HUMAN_SKIN
    }

    /** Stands him in the pose's own idle (the standing pose is his plain one). */
    fun setPose(pose: motion.Pose) {
        // The standing pose clears the variant, and any other pose sets a LandscapeVariant of its
        // id; setStand follows once the variant is set.
        variant = if (pose == motion.Pose.STAND) null else ixritix.LandscapeVariant(pose.id)
        setStand()
    }

    companion object {
        const val HUMAN_SKIN = "human"
    }

    // ── What grandpa's day asks of a resident ──

    /** Away from the village: off the stage, hidden or beyond its edges. */
    fun isAway() = parent == null || !isVisible || isOutOfBounds()

    @get:JvmName("currentScriptValue")
    val currentScript: action.Step?
        get() = getCurrentScript()

    /**
     * Cancels only the Location scene, not a component script.
     */
    fun cancelScript() = script?.cancel()

    fun runScriptThen(next: Location, callback: (scene.SceneEvent) -> Unit) = runScript(next, callback)

    /** Stands him in his plain pose again. */
    open fun resetPose() = setPose(motion.Pose.STAND)

    /** An activity asked of him is his scene's to allow. */
    override fun isRequestAllowed(request: String) = script?.onActivityRequested(request) == scene.ActivityResult.ACCEPT

    /** The interaction he takes part in with another resident, until its part ends. */
    var pairing: interaction.Interaction? = null
        private set

    fun setInteraction(value: interaction.Interaction?) {
        pairing = value
    }

    // ── Members the mushroom scene uses ──

    private var sceneGait: gait.GaitConfig? = null
    /**
     * His own gait, used whenever no scene gait is set.
     */
    private val ownGait = gait.GaitConfig()
    /**
     * Null unless a scene sets them, in which case the home actions fall back to home/out and
     * home/in.
     */
    private var homes: spine.HomeAnimations? = null
    /**
     * A compass angle kept normalized by setHeading; it is 0 until something sets it.
     */
    private var heading = 0

    /** Walks him by the gait config of the scene he is in; null returns him to his own gait. */
    fun setGaitConfig(value: gait.GaitConfig?) {
        sceneGait = value
    }

    /**
     * The scene's gait is used while one is set, otherwise his own.
     */
    fun config() = sceneGait ?: ownGait

    /** The animations he comes out of his house and goes in with, when a scene gives them. */
    val homeAnimations: spine.HomeAnimations?
        get() = homes

    fun setHomeAnimations(value: spine.HomeAnimations?) {
        homes = value
    }

    /**
     * The vector's y holds his z, the same layout that setWorldPositionXZ reads.
     */
    val worldPositionXZ: Vector2
        get() = Vector2(worldX, worldZ)

    /** The compass angle he heads along; unless his gait turns him into or out of the view, that is his side's. */
    fun compassAngle(): Int {
        // Side 0 is a heading straight into or out of the view, and that heading is kept only if
        // his gait's rotation allows vertical. A side heading is kept only if it matches the way
        // he faces; in every other case he reports the angle of his facing side.
        val side = scene.CompassAngle.sideOf(heading)
        if (side == 0 && !config().rotation().isVerticalAllowed() || side != 0 && side != direction) return scene.CompassAngle.of(direction)
        return heading
    }

    /** Heads him along [angle]; he faces its side. */
    fun setHeading(angle: Int) {
        // The angle is normalized before sideOf reads it. A heading straight into or out of the
        // view leaves his direction as it was.
        heading = scene.CompassAngle.normalize(angle)
        scene.CompassAngle.sideOf(heading).let { if (it != 0) direction = it }
    }

    /** Turns him to [angle]: a half turn plays his gait's rotation, else he stands facing so. */
    fun turnTo(angle: Int) {
        val side = scene.CompassAngle.sideOf(angle)
        // The side is compared with the old heading, so this has to come before setHeading.
        val turning = side != 0 && side != scene.CompassAngle.sideOf(heading)
        setHeading(angle)
        // Only a change of side plays the rotation animation. Same-side and vertical turns stand
        // him at the new angle instead.
        if (turning) playAnimation(0, config().rotation().animation) else setStand(angle)
    }

    fun angleText() = "${compassAngle()} deg"

    /** A step of [length] along [angle]; steps into the view are shorter by his gait's z to x step length. */
    fun stepDelta(angle: Int, length: Float): Vector2 {
        // Step lengths of 40 in x and 20 in z give a factor of 0.5, so a step of 10 scales the
        // angle's vector by (10, 5). With no skeleton the factor is 1.
        val depth = config().skeleton?.let { it.stepLengthZ.length / it.stepLengthX.length } ?: 1f
        return scene.CompassAngle.vector(angle).multiplied(Vector2(length, length * depth))
    }

    /** The world x of the view's edge on [side] (1 left, 2 right) at depth [z]. */
    fun sideWorldXAt(side: Int, z: Float) = landscapeView.projector().toWorldX(motion.Direction.toSign(side) * landscapeView.width / 2f, z)

    /**
     * Half the view's width, signed by side, is projected back to a world x at his own depth.
     */
    fun viewportSideWorldX(side: Int) = sideWorldXAt(side, worldZ)

    /** The world x just out of the view on [side], at his depth. */
    fun offViewportWorldX(side: Int) = findStartX(motion.Direction.toSign(side))

    fun scale() = scale
}
