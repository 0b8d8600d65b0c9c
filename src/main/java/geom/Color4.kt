/*
 * Stores four floats in one array.
 */
package geom

/** A colour: red, green, blue, alpha. */
class Color4(r: Float, g: Float, b: Float, a: Float) {
    private val values = floatArrayOf(r, g, b, a)

    /**
     * Returns the backing array itself, so writes to it change the colour.
     */
    fun getValues() = values
}
