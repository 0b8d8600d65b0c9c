package geom

import kotlin.math.sqrt

class Vector3(val x: Float, val y: Float, val z: Float) {
    fun length() = sqrt(x * x + y * y + z * z)

    fun normalize() = length().let { if (it == 0f) this else Vector3(x / it, y / it, z / it) }

    fun build() = this

    override fun toString() = "($x, $y, $z)"
}
