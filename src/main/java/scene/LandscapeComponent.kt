/*
 * Configures a skeleton actor by folder, skin and skeleton files and loads it lazily. Callbacks
 * collect in readyCallbacks, and the first load drains them, with onSetup always first. Later
 * calls run their callback at once. It also owns at most one running Script, which runScript
 * replaces and scriptEnded clears. Its lane sets its depth, and findX turns a view edge into a
 * world x.
 */
package scene

import ixritix.SpineGaitActor
import rs.lib.mp.spine.SpineObject
import script.Script

/**
 * A skeleton actor of the arena, set up by name, folder, skin folder, skeleton files, animation and scale. It
 * loads its skeleton on the first load or ready request, plays its animation and then calls its ready callbacks.
 */
open class LandscapeComponent(val arena: Arena) : SpineGaitActor(arena.landscapeView, SpineObject()) {
    /**
     * The JVM names keep these property setters from clashing with the explicit set functions
     * below that have the same signatures.
     */
    @set:JvmName("assignFolder")
    var folder = ""

    @set:JvmName("assignSkinFolder")
    var skinFolder = ""

    @set:JvmName("assignSkeletons")
    var skeletons: Array<String> = emptyArray()

    @set:JvmName("assignAnimation")
    var animation: String? = null

    /**
     * Run once each, in the order added, then removed.
     */
    private val readyCallbacks = ArrayList<(LandscapeComponent) -> Unit>()

    fun setFolder(value: String) {
        folder = value
    }

    fun setSkeletonDir(value: String) = setFolder(value)

    fun setSkinFolder(value: String) {
        skinFolder = value
    }

    fun setAtlasName(value: String) = setSkinFolder(value)

    fun setAtlasDir(value: String) = setSkinFolder(value)

    fun setSkeletons(value: Array<String>) {
        skeletons = value
    }

    fun setSkeletonNames(value: Array<String>) = setSkeletons(value)

    fun setSkeletonFiles(value: Array<String>) = setSkeletons(value)

    // A one-argument setAnimation stays SpineGaitActor's, which plays the animation at once.
    fun setAnimationName(value: String) {
        animation = value
    }

    fun setAnimationDir(value: String) = setAnimationName(value)

    /** Loads the skeleton once; [callback] runs when the component is ready, at once if it already is. */
    fun load(callback: ((LandscapeComponent) -> Unit)? = null) {
        // Each callback is queued first, so a call made after loading still runs it in the drain
        // below.
        if (callback != null) readyCallbacks.add(callback)
        // isLoaded makes the skeleton load only on the first call.
        if (!isLoaded) {
            spine.name = name
            // The spec joins the folder, the skeletons and the skin folder: folder pig, skeletons
            // [pig.skel] and skin pig give pig/pig.skel (pig).
            spine.load("$folder/${skeletons.joinToString(",")} ($skinFolder)")
            isLoaded = true
            // The skin, gait flags and pivot are applied before the animation starts and the
            // bounds are measured.
            skin?.let { spine.skeleton.setSkin(it) }
            updateGaitFlags()
            updatePivotAttachment()
            animation?.let { setAnimation(0, it, true) }
            bounds.copyFrom(computeBounds())
            // Bounds are copied before the component is marked ready.
            ready = true
        }
        // Draining from the front runs callbacks in order and lets a callback add more, which also
        // run.
        while (readyCallbacks.isNotEmpty()) readyCallbacks.removeAt(0)(this)
    }

    fun whenReady(callback: (LandscapeComponent) -> Unit) = load(callback)

    fun onReady(callback: (LandscapeComponent) -> Unit) = load(callback)

    fun onLoaded(callback: (LandscapeComponent) -> Unit) = load(callback)

    open fun addToScene() {
        arena.sceneRoot.addChild(this)
    }

    fun ixriTix(): SpineGaitActor = this

    // ── Scripts of a component: props and fly-throughs run them (residents run scenes) ──

    var runningScript: Script? = null
        private set

    private var layerIndex = 0

    /** Makes rare appearances (the fly-throughs at night) ten times likelier. */
    var boosted = false

    init {
        // Added during construction, so it is first in the list and runs before any later
        // callback.
        readyCallbacks.add { onSetup() }
    }

    /** Runs once, when the component has loaded, before its ready callbacks. */
    protected open fun onSetup() {}

    /** Cancels the script the component runs, if any, and starts [script]. */
    fun runScript(script: Script) {
        // The old script is cancelled before the new one is stored.
        runningScript?.cancel()
        runningScript = script
        script.runOn(this)
    }

    fun scriptEnded(script: Script) {
        // The identity check keeps a script that ends after being replaced from clearing its
        // successor; doScriptFinish still runs for it.
        if (runningScript === script) runningScript = null
        doScriptFinish(script)
    }

    protected open fun doScriptFinish(script: SceneEvent) {}

    /** Loads the component and puts it on the stage, if it is not there, then calls [callback]. */
    fun whenInScene(callback: (LandscapeComponent) -> Unit) = load {
        // A component without a projector is taken as off the stage and is added to the scene
        // root.
        if (getProjector() == null) addToScene()
        callback(it)
    }

    fun setGlowSlots(names: Array<String>) = applyLightColor(names)

    fun sunElevation() = getSunElevation()

    fun isBoosted() = boosted

    /** The world x just out of the view on [side] (-1 left, 1 right) at depth [z]. */
    fun findX(side: Float, z: Float): Float {
        val projector = landscapeView.projector
        // Half the view width is turned into world units at depth z, and the component's width is
        // added so it lies wholly outside. With width 800, scale 0.5 at z, view scale 1 and bounds
        // width 100, side -1 gives -(400 / 0.5 + 100) = -900.
        return side * (landscapeView.width / 2f / (projector.scaleAt(z) * projector.transform.scale) + getBounds().getWidth())
    }

    fun findStartX(side: Float) = findX(side, worldZ)

    fun setFrameName(value: String) = setAnimationName(value)

    fun setSkeletonName(value: String) = setFolder(value)

    fun setLayerIndex(value: Int) {
        layerIndex = value
    }

    fun getLayerIndex() = layerIndex

    companion object {
        /** Where [component] enters the view to fly along the heading [x]: on the side it comes from. */
        fun startX(component: LandscapeComponent, x: Float) = component.findStartX(-x)
    }

    /** The lane it is on. */
    var layerId = lanes.Lane.Id.NONE
        private set

    /** Puts it on the lane [id], at the lane's depth. */
    fun setLayerId(id: lanes.Lane.Id) {
        layerId = id
        // NONE keeps the current depth.
        if (id != lanes.Lane.Id.NONE) worldZ = scene.levels.PathGraph.getSpot(id).getZ()
    }
}
