/*
 * Keeps a 3D point in one float array: x, y and z read it, but only x and z can be written.
 * coords() and valuesArray() both return that same array, so writing through either changes the
 * vector.
 */
package geom

import kotlin.math.sqrt

class Vector3(x: Float, y: Float, z: Float) {
    val values = floatArrayOf(x, y, z)


    val y: Float
        get() = values[1]


    fun coords() = values

    @JvmName("valuesArray")
    fun getValues() = values

    fun length() = sqrt(x * x + y * y + z * z)

    /**
     * A zero-length vector returns itself, so nothing is divided by zero. Otherwise a new vector
     * is returned, e.g. (3, 0, 4) has length 5 and gives (0.6, 0, 0.8).
     */
    fun normalize() = length().let { if (it == 0f) this else Vector3(x / it, y / it, z / it) }

    fun build() = this

    override fun toString() = "($x, $y, $z)"

    var x: Float
        get() = values[0]
        set(value) {
            values[0] = value
        }

    var z: Float
        get() = values[2]
        set(value) {
            values[2] = value
        }
}
