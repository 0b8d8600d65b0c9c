/*
 * Tests the remote config load on the virtual clock. The bundled defaults are applied as soon as
 * start is called, and the download lands 3000 ms later and overrides them. A later load skips the
 * download until the cache expiration has passed. Offline, the task fails but keeps the defaults.
 * Each test starts from resetModel.
 */
package yo.lib.mp.model

import config.DefaultsXmlLocator
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import platform.NetworkMonitor
import rs.core.ThreadAssert

class RemoteConfigLoadTaskTest {
    private val clock get() = ThreadAssert.controller

    @BeforeEach
    fun setUp() = resetModel()

    @Test
    fun `defaults load first, the download follows after 3000 ms and its values win`() {
        val file = kotlin.io.path.createTempFile(suffix = ".xml").toFile()
        file.writeText("<defaultsMap><entry><key>ru_ads</key><value>false</value></entry></defaultsMap>")
        val config = YoModel.remoteConfig
        config.service.remoteFile = file.path
        val task = RemoteConfigLoadTask(DefaultsXmlLocator())
        task.start()

        assertTrue(config.loaded)
        assertTrue(config.getBoolean("ru_ads"))
        assertEquals("yandex,myTarget", config.getString("ru_ad_providers"))
        // 2999 ms is one short of the 3000 ms delay, so the download must not have landed yet. One
        // more millisecond lands it.
        clock.advance(2999)
        assertFalse(config.wasDownloaded)
        clock.advance(1)
        assertTrue(config.wasDownloaded)
        assertTrue(task.isSuccess)
        assertFalse(config.getBoolean("ru_ads"))
        // The downloaded file has no ru_ad_providers entry, so the default value is expected to
        // remain after the download.
        assertEquals("yandex,myTarget", config.getString("ru_ad_providers"))
    }

    @Test
    fun `after a download the next load skips it until the cache expires, then downloads at once`() {
        loadConfig()
        val again = RemoteConfigLoadTask(DefaultsXmlLocator())
        again.start()
        assertTrue(again.isSuccess)

        // Advancing exactly CACHE_EXPIRATION_MS past the last download is expected to make a new
        // download due.
        clock.advance(RemoteConfig.CACHE_EXPIRATION_MS)
        assertTrue(YoModel.remoteConfig.isDownloadRequired)
        val expired = RemoteConfigLoadTask(DefaultsXmlLocator())
        expired.start()
        // runUntil is given 0 ms, so the task must succeed without waiting out the 3000 ms delay
        // that the first load had.
        assertTrue(clock.runUntil(0) { expired.isSuccess })
        assertFalse(YoModel.remoteConfig.isDownloadRequired)
    }

    @Test
    fun `offline the download fails the load, but the defaults stay loaded`() {
        NetworkMonitor.setConnected(false)
        val task = loadConfig()
        // Offline, the task's error id is expected to be "offline", while app_open_ads still reads
        // true from the defaults.
        assertEquals("offline", task.error?.id)
        assertTrue(YoModel.remoteConfig.loaded)
        assertFalse(YoModel.remoteConfig.wasDownloaded)
        assertTrue(YoModel.remoteConfig.getBoolean("app_open_ads"))
    }
}
