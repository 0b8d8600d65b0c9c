// Stand-in for the renderer's drawn shapes and sprite sheets: geometry is kept, nothing is drawn, and every
// texture of a sheet is a blank placeholder.
package rs.lib.mp.pixi

import geom.Vector2
import landscapeview.Renderer
import landscapeview.Shaders
import rs.core.ThreadAssert
import rs.core.event.Signal

/** A filled convex polygon. */
class Convex : DisplayObject() {
    private var vertices = arrayOf<Vector2>()
    private var uvs = arrayOf<Vector2>()
    private var color = 0
    private var texture: Texture? = null

    fun setColor(value: Int) {
        color = value
    }

    fun setTexture(value: Texture) {
        texture = value
    }

    fun setVertices(value: Array<Vector2>) {
        vertices = value
    }

    fun getVertices() = vertices

    fun setUvs(value: Array<Vector2>) {
        uvs = value
    }
}

/** A line through points, drawn with a thickness; a textured path repeats its texture along it. */
class Path(val renderer: Renderer, val shaders: Shaders, val isTextured: Boolean = false) : DisplayObject() {
    private var points = arrayOf<Vector2>()
    private var color = 0
    private var thickness = 1f
    private var divisions = 1
    private var texture: Texture? = null

    fun setColor(value: Int) {
        color = value
    }

    fun setThickness(value: Float) {
        thickness = value
    }

    fun setDivisions(value: Int) {
        divisions = value
    }

    fun setTexture(value: Texture) {
        texture = value
    }

    fun setPoints(value: Array<Vector2>) {
        points = value
    }

    fun getPoints() = points

    fun getLength() = points.toList().zipWithNext { a, b -> b.sub(a).length() }.sum()
}

class SpriteSheet(val path: String) {
    fun getTexture(name: String) = Texture("$path/$name")
}

/** Loads a sprite sheet on the controller's thread, then tells onFinishSignal. */
class SpriteSheetLoader(val renderer: Renderer, val path: String, val scale: Int) {
    val onFinishSignal = Signal()
    private var sheet: SpriteSheet? = null

    fun getSpriteSheet() = checkNotNull(sheet) { "$path is not loaded" }

    fun start() {
        ThreadAssert.controller.post(0) {
            sheet = SpriteSheet(path)
            onFinishSignal.dispatch()
        }
    }
}
