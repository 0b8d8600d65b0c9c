/*
 * Checks how the ad model chooses its networks from the remote config, the user's location, the
 * account country and the device maker. Each case builds a fresh model through setupAds. The queue
 * helper joins the ids from composeAdProviderQueue with commas, so a whole queue compares as one
 * string. Cases within one test are separated by resetModel, because setupAds works on the global
 * YoModel, AdNetworkSelector and PlatformUtils state.
 */
package yo.lib.mp.model

import adnetwork.AdNetworkSelector
import adnetwork.AdNetworkType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import platform.PlatformUtils
import yo.lib.mp.model.YoAdvertising.Companion.ADMOB_APP_OPEN_ID
import yo.lib.mp.model.YoAdvertising.Companion.ADMOB_BANNER_RADAR_ID

class YoAdvertisingTest {
    @BeforeEach
    fun setUp() = resetModel()

    private fun queue(ad: YoAdvertising) = ad.composeAdProviderQueue().joinToString(",") { it.id }

    @Test
    fun `the Russian network is used for a Russian account while ru_ads holds, or when forced`() {
        // A Russian account with ru_ads at its default is expected to turn the Russian network on,
        // and ru_ads set to false turns it off.
        assertTrue(setupAds(account = "RU").also { it.initToUseRussianNetwork() }.toUseRussianNetwork)
        resetModel()
        assertFalse(setupAds(account = "RU", config = arrayOf("ru_ads" to "false")).also { it.initToUseRussianNetwork() }.toUseRussianNetwork)
        resetModel()
        assertFalse(setupAds(account = "US").also { it.initToUseRussianNetwork() }.toUseRussianNetwork)
        resetModel()
        // On a Huawei device a Russian account alone is expected not to switch the network.
        // Forcing HUAWEI does switch it, and the test picks this up by calling
        // initToUseRussianNetwork again on the same model.
        PlatformUtils.manufacturer = "Huawei"
        assertFalse(setupAds(account = "RU").also { it.initToUseRussianNetwork() }.toUseRussianNetwork)
        AdNetworkSelector.forcedNetwork = AdNetworkType.HUAWEI
        val forced = YoModel.ad.also { it.initToUseRussianNetwork() }
        assertTrue(forced.toUseRussianNetwork)
        resetModel()
        AdNetworkSelector.forcedNetwork = AdNetworkType.ADMOB
        // With no account country detected and admob forced, the Russian network is still expected
        // to be used.
        val undetected = setupAds(account = null).also { it.initToUseRussianNetwork() }
        assertTrue(undetected.toUseRussianNetwork)
    }

    @Test
    fun `the provider queue follows region, Russian network, account and device`() {
        val russian = setupAds(location = "berlin", account = "RU")
        russian.initToUseRussianNetwork()
        assertEquals("admob", queue(russian))
        // The location is changed after setup, and the next composeAdProviderQueue call is
        // expected to follow it. With the Russian network on, this id gives only the Russian
        // providers, with no admob after them.
        YoModel.locationManager.selectedId = "Moscow "
        assertEquals("yandex,myTarget", queue(russian))

        resetModel()
        assertEquals("admob", queue(setupAds(location = "new_york", account = "US")))
        resetModel()
        // Without the Russian network, a Russian location, a BY account or an Amazon device each
        // put yandex and myTarget ahead of admob.
        assertEquals("yandex,myTarget,admob", queue(setupAds(location = "moscow", account = "US")))
        resetModel()
        assertEquals("yandex,myTarget,admob", queue(setupAds(location = "new_york", account = "BY")))
        resetModel()
        PlatformUtils.manufacturer = "Amazon"
        assertEquals("yandex,myTarget,admob", queue(setupAds(location = "new_york", account = "US")))
    }

    @Test
    fun `an empty Russian provider list falls back to the device's network`() {
        // An empty ru_ad_providers leaves no Russian provider, so even in Moscow with an RU
        // account only admob is expected.
        val ad = setupAds(location = "moscow", account = "RU", config = arrayOf("ru_ad_providers" to ""))
        ad.initToUseRussianNetwork()
        assertEquals("admob", queue(ad))
    }

    @Test
    fun `ru_ad_providers keeps its order, trims names, skips unknown ones and repeats none`() {
        // Trace: " myTarget" trims to myTarget, " adcolony " is unknown and dropped, yandex is
        // kept, and the second myTarget is a repeat, which leaves [myTarget, yandex].
        val ad = setupAds(config = arrayOf("ru_ad_providers" to " myTarget, adcolony ,yandex,myTarget"))
        assertEquals(listOf("myTarget", "yandex"), ad.ruProviders.map { it.id })
    }

    @Test
    fun `live unit ids, admob keeps its id, yandex reads the remote config, a mapped network needs an entry`() {
        val ad = setupAds()
        assertEquals(ADMOB_APP_OPEN_ID, ad.resolveUnitId("admob", ADMOB_APP_OPEN_ID))
        assertEquals("R-M-000000-2", ad.resolveUnitId("yandex", ADMOB_BANNER_RADAR_ID))
        assertEquals("0000000000", ad.resolveUnitId("huawei", ADMOB_BANNER_RADAR_ID))
        assertEquals("491112", ad.resolveUnitId("myTarget", ADMOB_BANNER_RADAR_ID))
        // An admob unit id with no entry in the mapping is expected to throw IllegalStateException
        // for huawei and for yandex alike.
        assertThrows(IllegalStateException::class.java) { ad.resolveUnitId("huawei", "ca-app-pub-1/1") }
        assertThrows(IllegalStateException::class.java) { ad.resolveUnitId("yandex", "ca-app-pub-1/1") }
    }

    @Test
    fun `app-open ads need the global flag and the network's own, and only admob and yandex have them`() {
        val ad = setupAds()
        // With default flags on an ordinary device, app-open ads are on. Setting the network flag
        // app_open_admob or the global app_open_ads to false turns them off, and on a Huawei
        // device they are off.
        assertTrue(ad.areAppOpenAdsEnabled())
        resetModel()
        assertFalse(setupAds(config = arrayOf("app_open_admob" to "false")).areAppOpenAdsEnabled())
        resetModel()
        assertFalse(setupAds(config = arrayOf("app_open_ads" to "false")).areAppOpenAdsEnabled())
        resetModel()
        PlatformUtils.manufacturer = "Huawei"
        assertFalse(setupAds().areAppOpenAdsEnabled())
    }
}
