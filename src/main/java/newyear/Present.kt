/*
 * Configures the present's skeleton and holds its wrapping style, unwrap state and owner slot;
 * Placement ties a present to where a visitor stands and to the scene he opens it in.
 */
package newyear

import location.Location
import motion.Direction
import scene.Arena
import scene.LandscapeComponent

/** A present under the village's tree, in one of several wrappings (styles). */
class Present(arena: Arena, private val style: Int = 0) : LandscapeComponent(arena) {
    init {
        name = "present"
        folder = "newyear"
        skinFolder = "newyear"
        skeletons = arrayOf("present.skel")
    }

    fun getStyle() = style

    /**
     * Gives -1 when facing left and 1 otherwise.
     */
    val directionSign: Float
        get() = Direction.toSign(direction)

    /** Where a visitor stands to open the present (an x offset from it), and the scene he opens it in. */
    open class Placement(val gift: Present) : landscape.SceneVisitor {
        private var offsetX = 0f
        // It must be set before the visit starts.
        private var scriptFactory: (() -> Location)? = null

        fun getOffsetX() = offsetX

        fun setOffsetX(value: Float) {
            offsetX = value
        }

        fun setScriptFactory(value: () -> Location) {
            scriptFactory = value
        }

        // Throws IllegalStateException when no factory was set.
        override fun createScript() = checkNotNull(scriptFactory)()

        /** The visit may begin once the present lies in the village. */
        override fun canStart() = gift.parent != null
    }

    /**
     * NEW until set otherwise through setState; the state has no public setter of its own.
     */
    enum class State { NEW, WAITING_FOR_UNWRAP }

    /** Whether it waits to be unwrapped. */
    var state = State.NEW
        private set

    fun setState(value: State) {
        state = value
    }

    /**
     * -1 until a slot is set.
     */
    private var slot = -1

    /** Whom it is for: a slot of the village's [PresentRegistry] (-1: no one). */
    fun setSlot(value: Int) {
        slot = value
    }

    fun slot() = slot
}
