/*
 * A 2D vector on a two-float array. Operators and arithmetic return new vectors, and several alias
 * methods share the same few operations.
 */
package geom

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class Vector2(x: Float, y: Float) {
    /**
     * getValues, values, values() and getCoords all return this same array, so writes through them
     * change the vector.
     */
    val data = floatArrayOf(x, y)

    constructor(other: Vector2) : this(other.x, other.y)

    /**
     * Sets both components to value.
     */
    constructor(value: Float) : this(value, value)

    var x: Float
        get() = data[0]
        set(value) {
            data[0] = value
        }

    var y: Float
        get() = data[1]
        set(value) {
            data[1] = value
        }

    fun scaled(factor: Float) = Vector2(x * factor, y * factor)

    fun multiplied(other: Vector2) = Vector2(x * other.x, y * other.y)

    fun added(other: Vector2) = Vector2(x + other.x, y + other.y)

    fun sub(other: Vector2) = Vector2(x - other.x, y - other.y)

    operator fun minus(other: Vector2) = sub(other)

    fun scale(factor: Float) = scaled(factor)

    operator fun times(factor: Float) = scaled(factor)

    fun getValues() = data

    /**
     * The JVM name avoids a clash with getValues(), which would otherwise have the same signature.
     */
    @get:JvmName("valuesArray")
    val values
        get() = data

    fun values() = data

    fun getCoords() = data

    operator fun plus(other: Vector2) = added(other)

    fun length() = sqrt(x * x + y * y)

    fun dot(other: Vector2) = x * other.x + y * other.y

    /**
     * A zero vector returns zero instead of NaN.
     */
    fun normalized() = length().let { if (it == 0f) Vector2(0f, 0f) else scaled(1f / it) }

    /** Rotated by the angle in degrees. */
    fun rotate(degrees: Float): Vector2 {
        val r = Math.toRadians(degrees.toDouble())
        // A counterclockwise rotation when y points up: (1,0) by 90 gives about (0,1).
        return Vector2((x * cos(r) - y * sin(r)).toFloat(), (x * sin(r) + y * cos(r)).toFloat())
    }

    override fun toString() = "($x, $y)"

    fun add(other: Vector2) = added(other)

    fun multiply(factor: Float) = scaled(factor)

    /**
     * The zero vector.
     */
    constructor() : this(0f, 0f)

    fun mul(factor: Float) = scaled(factor)
}
