// Stand-in for the engine's logging (rs.core): every line goes to standard output.
package rs.core

object MpLogger {
    // The debug build flag; false unless the start or a test sets it.
    @JvmField
    var rd = false
}

object Logging {
    @JvmField
    var enabled = true
}

class RsError(val id: String, message: String? = null) : Exception(message ?: id)

fun p(message: Any?) = println(message)

fun log(message: Any?) = println(message)

fun severe(message: Any?) = println("SEVERE: $message")

fun mpLog(message: Any?) = println(message)

fun mpLogWithTag(tag: String, message: Any?) = println("$tag: $message")
