// Stand-in for the analytics service: events are written to the log.
package analytics

import rs.core.mpLogWithTag

object Analytics {
    fun logEvent(name: String) = mpLogWithTag("Analytics", name)
}
