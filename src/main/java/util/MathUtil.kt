/*
 * Float helpers for mixing, smoothing, mapping and angles. For example, map(5, 0, 10, 100, 200) is
 * 150, and map(20, 0, 10, 100, 200) runs on to 300.
 */
package util

/** Interpolation and angle helpers. */
object MathUtil {
    val instance: MathUtil
        get() = this

    /** a when t is 0, b when t is 1, and the straight line between. */
    fun mix(a: Float, b: Float, t: Float) = a + (b - a) * t

    /** 0 below [edge0], 1 above [edge1], a smooth S between. */
    fun smoothStep(edge0: Float, edge1: Float, x: Float): Float {
        // Clamping t keeps the curve flat beyond the edges. smoothStep(0, 10, 5) has t 0.5 and
        // returns 0.5.
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0f, 1f)
        return t * t * (3f - 2f * t)
    }

    /**
     * 180 degrees gives pi.
     */
    fun toRadians(degrees: Float) = (degrees * Math.PI / 180.0).toFloat()

    /** [value] moved from the range [inMin]..[inMax] onto [outMin]..[outMax], on the same straight line beyond them. */
    fun map(value: Float, inMin: Float, inMax: Float, outMin: Float, outMax: Float) = mix(outMin, outMax, (value - inMin) / (inMax - inMin))
}
