/*
 * Random choice helpers. The instance draws by cumulative weight; the companion shares one Random
 * and adds uniform picks, ranges and aliases.
 */
package chance

import kotlin.random.Random

/** Picks among options by weight; the companion picks in one call, by weight or uniformly. */
class WeightedRandom<T>(private val options: Array<Pair<Float, T>>) {
    fun pick(): T {
        // r falls in [0, total), and weights are subtracted until it goes negative. With weights
        // (1, 3) and r = 2.5: 2.5 - 1 = 1.5, then 1.5 - 3 < 0, so the second option is picked.
        var r = random.nextFloat() * options.sumOf { it.first.toDouble() }.toFloat()
        for ((weight, value) in options) {
            r -= weight
            if (r < 0f) return value
        }
        // This is reached when rounding leaves r at 0 or more, or when all weights are zero. An
        // empty array makes last() throw NoSuchElementException.
        return options.last().second
    }

    companion object {
        /**
         * Shared by every pick here, so setting a seeded Random makes the picks repeatable.
         */
        var random: Random = Random.Default

        fun <T> weighted(vararg options: Pair<Float, T>): T = WeightedRandom(arrayOf(*options)).pick()

        /**
         * An empty list makes nextInt throw IllegalArgumentException.
         */
        fun <T> pick(list: List<T>): T = list[random.nextInt(list.size)]

        fun <T> pick(array: Array<T>): T = choose(array)

        fun <T> choose(array: Array<T>): T = array[random.nextInt(array.size)]

        fun nextLong(from: Long, until: Long) = random.nextLong(from, until)

        fun <T> pickAny(array: Array<T>): T = choose(array)

        /**
         * The result lies in [from, to), since nextFloat is in [0, 1).
         */
        fun between(from: Float, to: Float) = from + random.nextFloat() * (to - from)

        fun inRange(range: util.FloatRange) = range.random(random)

        val instance: Companion
            get() = this

        val shared: Random
            get() = random

        fun <T> frame(weight: Float, value: T) = weight to value

        fun randomFloat(from: Float, until: Float) = from + random.nextFloat() * (until - from)

        fun range(from: Float, until: Float) = randomFloat(from, until)

        fun <T> pickRandom(list: List<T>) = pick(list)
    }

    /**
     * An alias of pick.
     */
    fun next() = pick()
}

/** Picks an index below [count], each as likely. */
fun IndexPicker(count: Int) = WeightedRandom(Array(count) { 1f to it })
