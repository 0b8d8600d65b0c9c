package util

/** The build the program runs as. */
object Env {
    /** A debug build, where faults are thrown rather than only reported; false unless the start or a test sets it. */
    var isDebug = false
}
