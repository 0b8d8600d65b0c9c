/*
 * Wraps a remote config service. createDownloadTask hands out the service's fetch task and, on
 * success only, stamps the download time, which isDownloadRequired compares against a 12-hour
 * expiry.
 */
package yo.lib.mp.model

import remoteconfig.RemoteConfigService
import rs.core.ThreadAssert
import rs.core.task.Task

/** The app's remote config: the defaults, then the downloaded values over them. */
class RemoteConfig {
    val service = RemoteConfigService()
    var loaded = false
    var wasDownloaded = false
        private set
    private var downloadTimeMs = 0L

    /** A download is due until one has happened, and again once it is older than the cache expiry. */
    val isDownloadRequired: Boolean
        get() = !wasDownloaded || ThreadAssert.controller.timeMs - downloadTimeMs >= CACHE_EXPIRATION_MS

    fun createDownloadTask(): Task {
        val task = service.createFetchTask()
        // A failed fetch leaves the stamp unchanged, so a download stays due.
        task.onFinishCallback = {
            if (task.isSuccess) {
                wasDownloaded = true
                downloadTimeMs = ThreadAssert.controller.timeMs
            }
        }
        return task
    }

    /**
     * Kotlin's nullable toBoolean is true only for "true" in any letter case, so a missing key
     * reads as false.
     */
    fun getBoolean(key: String) = getString(key).toBoolean()

    fun getString(key: String): String? = service.getValue(key)

    fun requireString(key: String): String = checkNotNull(getString(key)) { "remote config has no $key" }

    companion object {
        const val CACHE_EXPIRATION_MS = 12 * 60 * 60 * 1000L
    }
}
