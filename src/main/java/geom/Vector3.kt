package geom

class Vector3(x: Float, y: Float, z: Float) {
    val values = floatArrayOf(x, y, z)

    fun coords() = values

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
