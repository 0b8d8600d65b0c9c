/*
 * A mutable rectangle whose setters each signal a change.
 */
package geom

import rs.core.event.Signal

/** A rectangle; every change is announced on [onChange]. */
open class Bounds(private var left: Float = 0f, private var top: Float = 0f, private var width: Float = 0f, private var height: Float = 0f) {
    /**
     * Dispatched once by each setter, copyFrom and set.
     */
    val onChange = Signal()

    open fun getX() = left

    open fun setX(value: Float) {
        left = value
        onChange.dispatch()
    }

    open fun getY() = top

    open fun setY(value: Float) {
        top = value
        onChange.dispatch()
    }

    open fun getWidth() = width

    open fun setWidth(value: Float) {
        width = value
        onChange.dispatch()
    }

    open fun getHeight() = height

    open fun setHeight(value: Float) {
        height = value
        onChange.dispatch()
    }

    /**
     * Sends one signal for all four fields, unlike calling the four setters. It reads through the
     * getters, so overrides in other apply.
     */
    fun copyFrom(other: Bounds) {
        left = other.getX()
        top = other.getY()
        width = other.getWidth()
        height = other.getHeight()
        onChange.dispatch()
    }

    /**
     * Returns a new Bounds that has none of this one's listeners. Position scales too:
     * (10,20,30,40) at 2 gives (20,40,60,80).
     */
    fun scaled(factor: Float) = Bounds(getX() * factor, getY() * factor, getWidth() * factor, getHeight() * factor)

    /**
     * A factor of 0 gives infinite values.
     */
    fun unscaled(factor: Float) = scaled(1f / factor)

    override fun toString() = "Bounds(${getX()}, ${getY()}, ${getWidth()}, ${getHeight()})"

    /**
     * An alias of copyFrom.
     */
    fun set(other: Bounds) = copyFrom(other)
}
