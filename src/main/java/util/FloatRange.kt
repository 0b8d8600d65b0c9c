/*
 * A min..max range that is drawn from uniformly; getValue, sample and value each make a new draw.
 */
package util

import kotlin.random.Random

/** A range of values to draw from: [min, max]; one value alone is a range of one. */
class FloatRange(min: Float, max: Float) {
    var min = min
        private set
    var max = max
        private set

    constructor(value: Float) : this(value, value)

    constructor(min: Long, max: Long) : this(min.toFloat(), max.toFloat())

    /**
     * When max is not above min this gives min. So FloatRange(3f) always gives 3, and a range
     * narrowed past itself gives its min.
     */
    fun random(random: Random = Random.Default) = if (max <= min) min else min + random.nextFloat() * (max - min)

    fun getValue() = random()

    fun sample() = random()

    fun value() = random()

    fun center() = (min + max) / 2f

    /** Widens the range by [amount] on both sides (narrows it, for a negative amount). */
    fun expand(amount: Float) {
        // Expanding a range of 0..10 by 2 gives -2..12.
        min -= amount
        max += amount
    }
}

fun Random.nextInRange(range: FloatRange) = range.random(this)
