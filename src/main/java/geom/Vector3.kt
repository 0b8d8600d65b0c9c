package geom

class Vector3(x: Float, y: Float, z: Float) {
    val values = floatArrayOf(x, y, z)

    fun coords() = values
}
