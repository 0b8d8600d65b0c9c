package util

import kotlin.random.Random

/** A range of floats to draw from. */
class FloatRange(val start: Float, val end: Float) {
    fun sample() = start + Random.nextFloat() * (end - start)

    fun value() = sample()
}
