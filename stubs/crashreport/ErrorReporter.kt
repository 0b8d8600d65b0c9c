// Stand-in for the crash reporting service: reports are written to the log.
package crashreport

import rs.core.mpLogWithTag

object ErrorReporter {
    fun report(e: Throwable) = mpLogWithTag("ErrorReporter", e.toString())
}
