package util

object MathUtil {
    val instance: MathUtil
        get() = this

    fun toRadians(degrees: Float) = (degrees * Math.PI / 180.0).toFloat()
}
