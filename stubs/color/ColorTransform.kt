// Stand-in for the renderer's colour transforms: red, green, blue and alpha multipliers.
package color

fun createColorTransform() = floatArrayOf(1f, 1f, 1f, 1f)
