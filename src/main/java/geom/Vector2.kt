package geom

class Vector2(x: Float, y: Float) {
    val data = floatArrayOf(x, y)

    constructor(other: Vector2) : this(other.x, other.y)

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

    override fun toString() = "($x, $y)"
}
