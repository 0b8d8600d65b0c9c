// Stand-in for the crash reporting service: reports and their keys are written to the log.
package crashreport

import rs.core.mpLogWithTag

object ErrorReporter {
    fun report(e: Throwable) = mpLogWithTag("ErrorReporter", e.toString())

    fun putString(key: String, value: String?) = mpLogWithTag("ErrorReporter", "$key=$value")

    fun putBoolean(key: String, value: Boolean) = mpLogWithTag("ErrorReporter", "$key=$value")

    fun put(key: String, value: Float) = mpLogWithTag("ErrorReporter", "$key=$value")

    fun capture(e: Throwable) = report(e)

    fun setString(key: String, value: String?) = putString(key, value)

    fun setInt(key: String, value: Int) = putString(key, value.toString())

    fun setFloat(key: String, value: Float) = putString(key, value.toString())

    fun recordException(e: Throwable) = report(e)
}
