// Stand-in for the landscape renderer's view: its display root, its projector, its light and the
// landscape context (weather and sky) it shows; nothing is drawn.
package landscapeview

import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.spine.SpineObject
import yo.lib.mp.gl.landscape.core.LandscapeContext

open class LandscapeView(@get:JvmName("contextValue") val context: LandscapeContext = LandscapeContext()) {
    fun getContext() = context

    val root = Container()
    val projector = Projector()
    val viewInfo = ViewInfo()
    val lightContext: LandscapeContext
        get() = context

    val preloaded = LinkedHashSet<String>()
    val camera = Camera()
    private val stage = Stage()

    @get:JvmName("rendererValue")
    val renderer = stage.getRenderer()

    fun getRenderer() = renderer

    fun getStage() = stage

    fun getShaders() = stage.shaders

    /** The landscape's physics scene in the physics engine. */
    fun getPhysicsScene() = physics.PhysicsManager.getEngine().getWorld().scene

    /** Loads a skeleton's animation ahead of its use; art is not here, so it loads as a blank placeholder. */
    fun preloadAnimation(folder: String, name: String, animation: String, scale: Float) {
        preloaded.add("$folder/$name/$animation")
    }

    /** Advances the landscape's clock: every skeleton under the root plays on by dt seconds. */
    fun tick(dt: Float) = tick(root, dt)

    private fun tick(node: DisplayObject, dt: Float) {
        if (node is SpineObject) node.update(dt)
        if (node is DisplayObjectContainer) node.children.toList().forEach { tick(it, dt) }
    }

    fun getLight() = Light(context)

    /** The screen's width: at depth 0 the view shows world x within ±width / 2. */
    var width = 1280f

    private val airLayer = AirScreen(root)

    fun getView() = this

    /** The sky's layer, where things fly above the landscape. */
    fun getAirScreen() = airLayer

    fun getRoads() = road.RoadLayout

    fun projector() = projector

    /** The nest that holds the view and plays or pauses it. */
    val parent = yo.lib.mp.gl.landscape.core.LandscapeNest()
}

/** The view's camera, moved off its place by an offset. */
class Camera {
    var offset = geom.Vector3(0f, 0f, 0f)
}

class Stage {
    private val renderer = Renderer()
    val shaders = Shaders()

    fun getRenderer() = renderer

    val threadController: rs.core.ThreadController
        get() = rs.core.ThreadAssert.controller
}

/** The renderer; x is the left edge of what it shows, in world units. */
class Renderer {
    var x = 0f
}

class Shaders

/** How many world units make one unit of depth. */
class ViewInfo(val depthUnit: Float = 100f)

class ProjectorTransform(val scale: Float = 1f)

/** A perspective: things at depth z appear focalLength / (focalLength + z) as large, below the horizon. */
class Projector(val focalLength: Float = 1000f, val horizonY: Float = 0f) {
    val transform = ProjectorTransform()

    fun scaleAt(z: Float) = focalLength / (focalLength + z)

    fun project(value: Float, z: Float) = value * scaleAt(z)

    fun toScreenY(value: Float) = horizonY + value * transform.scale

    /** The world height that appears at screen height [screenY] at depth z. */
    fun toWorldY(screenY: Float, z: Float) = (screenY - horizonY) / transform.scale / scaleAt(z)

    /** The depth at the view's bottom edge. */
    fun nearZ() = 0f

    fun toScreenX(x: Float, z: Float) = project(x, z) * transform.scale

    /** The world x that appears at screen x [screenX] at depth z. */
    fun toWorldX(screenX: Float, z: Float) = screenX / transform.scale / scaleAt(z)
}

class AirScreen(root: Container) {
    private val container = Container().also { root.addChild(it) }

    fun getContainer() = container
}

/** The landscape's light: it colours a transform for a depth under the sky. */
class Light(private val context: LandscapeContext) {
    fun apply(transform: FloatArray, distance: Float, name: String) = lighting.updateColorTransform(context, transform, distance, name)
}
