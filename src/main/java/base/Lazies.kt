/*
 * Aliases Kotlin's standard Lazy and lazy() under project names.
 */
package base

/** A value built on first use and kept. */
typealias Lazy<T> = kotlin.Lazy<T>

object Lazies {
    // Uses lazy's default synchronized mode.
    fun <T> create(initializer: () -> T): Lazy<T> = lazy(initializer)
}
