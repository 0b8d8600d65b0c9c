/*
 * A 2D segment whose end can be moved, plus line tests based on the 2D cross product.
 */
package geom

import kotlin.math.abs

/** A directed segment from its start to its end in the ground plane (x, z); it can be stretched, scaled and turned round. */
class LineSegment(start: Vector2, end: Vector2) {
    /**
     * The endpoints are copied, so later changes to the caller's vectors do not move the segment.
     */
    private var a = Vector2(start)
    private var b = Vector2(end)

    fun start() = a

    fun end() = b

    fun vector() = b.sub(a)

    fun copy() = LineSegment(a, b)

    /** Moves the end [length] farther along the segment (back towards and past the start, when negative). */
    fun extend(length: Float) {
        val v = vector()
        val l = v.length()
        // A zero-length segment is left as it is. From (0,0) to (3,4), length 5, extending by 5
        // scales by 2, giving an end of (6,8).
        if (l > 0f) b = a.added(v.scaled((l + length) / l))
    }

    /** Scales the segment about its start. */
    fun scale(factor: Float) {
        b = a.added(vector().scaled(factor))
    }

    fun reverse() {
        // Swaps the endpoints through also.
        a = b.also { b = a }
    }

    /**
     * Where this segment's line crosses [other]'s line, as a fraction of this segment (0 its start, 1 its end); null
     * when they are parallel. A start within 0.01 of the other line is on it.
     */
    fun intersect(other: LineSegment): Float? {
        // Zero for parallel segments, and also when either segment has zero length.
        val denominator = Geometry.cross(vector(), other.vector())
        if (denominator == 0f) return null
        // t = offset / denominator. This (0,0)->(2,0) against (1,-1)->(1,1): denominator 4, offset
        // 2, so t = 0.5.
        val offset = Geometry.cross(other.a.sub(a), other.vector())
        // |offset| divided by the other segment's length is the start's distance from the other
        // line, so this compares that distance with 0.01.
        return if (abs(offset) < 0.01f * other.vector().length()) 0f else offset / denominator
    }

    override fun toString() = "$a -> $b"
}

object Geometry {
    /**
     * The z of the 3D cross product, positive when v turns counterclockwise from u.
     */
    fun cross(u: Vector2, v: Vector2) = u.x * v.y - u.y * v.x

    /** Whether [point] lies beyond [line]: on its right, seen along it with x to the right and z towards the viewer. */
    fun isBeyond(line: LineSegment, point: Vector2) = cross(line.vector(), point.sub(line.start())) > 0f
}
