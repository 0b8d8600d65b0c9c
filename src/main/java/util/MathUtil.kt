package util

object MathUtil {
    /** a when t is 0, b when t is 1, and the straight line between. */
    fun mix(a: Float, b: Float, t: Float) = a + (b - a) * t
}
