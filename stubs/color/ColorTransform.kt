// Stand-in for the renderer's colour transforms: red, green, blue and alpha multipliers.
package color

fun createColorTransform() = floatArrayOf(1f, 1f, 1f, 1f)

/** Colour transforms as arrays of multipliers. */
object ColorTransforms {
    fun copy(transform: FloatArray) = transform.copyOf()

    fun multiply(transform: FloatArray, color: geom.Color4) = FloatArray(4) { transform[it] * color.getValues()[it] }
}

/** A pulse over time: between 1 - depth and 1, one beat per [period] seconds. */
object Pulse {
    fun compute(time: Float, period: Float, depth: Float) =
        1f - depth * (0.5f + 0.5f * Math.sin(2.0 * Math.PI * time / period).toFloat())
}
