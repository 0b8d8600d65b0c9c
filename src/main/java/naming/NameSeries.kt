/*
 * Builds consecutive numbered names as a list or an array; the other members forward to these two.
 */
package naming

/** Numbered names: generate("mow_", 5, 1) gives mow_1 to mow_5. */
object NameSeries {
    /**
     * A count of 0 or less gives an empty list.
     */
    fun generate(prefix: String, count: Int, first: Int) = (first until first + count).map { "$prefix$it" }

    fun make(prefix: String, count: Int, first: Int) = generate(prefix, count, first).toTypedArray()

    fun numbered(prefix: String, count: Int, first: Int) = generate(prefix, count, first)

    val instance: NameSeries
        get() = this

    fun create(prefix: String, count: Int, first: Int) = make(prefix, count, first)
}
