// Stand-in for the renderer's colour transform helpers.
package color

object ColorTransformUtil {
    fun copy(from: FloatArray, to: FloatArray) = from.copyInto(to)
}
