package util

import kotlin.random.Random

/** A range of values to draw from: [min, max]; one value alone is a range of one. */
class FloatRange(val min: Float, val max: Float) {
    constructor(value: Float) : this(value, value)

    constructor(min: Long, max: Long) : this(min.toFloat(), max.toFloat())

    fun random(random: Random = Random.Default) = if (max <= min) min else min + random.nextFloat() * (max - min)

    fun getValue() = random()

    fun sample() = random()

    fun value() = random()
}

fun Random.nextInRange(range: FloatRange) = range.random(this)
