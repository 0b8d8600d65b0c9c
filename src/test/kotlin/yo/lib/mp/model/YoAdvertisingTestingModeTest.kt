/*
 * Repeats the unit id and app-open checks with MpLogger.rd set. In this mode test unit ids replace
 * the live ones, and app-open ads stay on whatever the flags and device say.
 */
package yo.lib.mp.model

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import platform.PlatformUtils
import rs.core.MpLogger
import yo.lib.mp.model.YoAdvertising.Companion.ADMOB_BANNER_RADAR_ID
import yo.lib.mp.model.YoAdvertising.Companion.ADMOB_TEST_BANNER_ID

/** The debug build: MpLogger.rd is set before YoAdvertising reads IS_TESTING (each test class runs in its own JVM). */
class YoAdvertisingTestingModeTest {
    /**
     * Nothing in this class sets rd back to false, so it stays on for every later test in the same
     * JVM.
     */
    init {
        MpLogger.rd = true
    }

    @BeforeEach
    fun setUp() = resetModel()

    @Test
    fun `testing unit ids are the test ids, mapped per network, and an id without one throws`() {
        val ad = setupAds()
        assertEquals(ADMOB_TEST_BANNER_ID, ad.resolveUnitId("admob", ADMOB_BANNER_RADAR_ID))
        assertEquals("demo-banner-yandex", ad.resolveUnitId("yandex", ADMOB_BANNER_RADAR_ID))
        assertEquals("testy63txaom86", ad.resolveUnitId("huawei", ADMOB_BANNER_RADAR_ID))
        // In this mode even admob ids are mapped, so an admob id with no test counterpart throws.
        assertThrows(IllegalStateException::class.java) { ad.resolveUnitId("admob", "ca-app-pub-1/1") }
    }

    @Test
    fun `the debug build shows app-open ads whatever the network and flags`() {
        PlatformUtils.manufacturer = "Huawei"
        // A Huawei device with app_open_ads false has app-open ads off in the live build, but here
        // they are expected to stay on.
        assertTrue(setupAds(config = arrayOf("app_open_ads" to "false")).areAppOpenAdsEnabled())
    }
}
