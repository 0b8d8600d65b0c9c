/*
 * Holds ad unit ids and decides which ad providers and unit ids the app uses.
 * initToUseRussianNetwork sets a flag from the network selector, the license manager's account
 * estimate and the "ru_ads" remote config key. composeAdProviderQueue combines that flag with the
 * detected region to build and enable a provider list. resolveUnitId turns an admob unit id into
 * the id for a given network: for "yandex" through remote config, and for other networks through
 * networkToUnitMap, using test ids when IS_TESTING is set. ruProviders is built lazily, so
 * myTargetAdvertising and yandexAdvertising must be set before its first use.
 */
package yo.lib.mp.model

import crashreport.ErrorReporter
import region.RegionDetector
import ads.AdProvider
import ads.ConsentController
import rs.core.MpLogger
import platform.PlatformUtils
import yo.lib.mp.model.ad.AppOpenAdOwner
import yo.lib.mp.model.ad.InterstitialOwner
import yo.lib.mp.model.ad.NativeSplashAdOwner
import yo.lib.mp.model.ad.RewardedVideoOwner
import yo.lib.mp.model.ad.YoAdvertisingAccess
import adnetwork.AdNetworkSelector
import adnetwork.AdNetworkType

class YoAdvertising {

    companion object {
        const val ADMOB_PUBLISHER_ID = "pub-0000000000000000"
        const val ADMOB_LANDSCAPE_REWARDED_VIDEO_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_BANNER_RADAR_ID = ""
        const val MINTEGRAL_BANNER_ID = "0000000"
        const val ADMOB_EXIT_NATIVE_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_NATIVE_LOCATION_SEARCH_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_APP_OPEN_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_FIXED_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_ADAPTIVE_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_NATIVE_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_APP_OPEN_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_REWARDED_ID = "ca-app-pub-0000000000000000/0000000000"
        const val ADMOB_TEST_BANNER_ID = "ca-app-pub-0000000000000000/0000000000"
        const val MY_TARGET_BANNER_SLOT_ID = 380512
        const val MY_TARGET_RADAR_BANNER_SLOT_ID = 491112
        const val MY_TARGET_BANNER_SLOT_ID_1 = 380512
        const val MY_TARGET_BANNER_SLOT_ID_2 = 491112
        const val MY_TARGET_NATIVE_SLOT_ID = 389931
        const val MY_TARGET_NATIVE_SLOT_ID_1 = 389931
        const val MY_TARGET_NATIVE_SLOT_ID_2 = 492817
        const val MY_TARGET_NATIVE_LOCATION_SEARCH_ID = 492817
        const val MY_TARGET_REWARDED_SLOT_ID = 389934
        const val MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID = 794557
        const val MY_TARGET_TEST_NATIVE_SLOT_ID = 6590
        const val MY_TARGET_TEST_REWARDED_SLOT_ID = 45101
        const val HUAWEI_BANNER_ID = "0000000000"
        const val HUAWEI_EXIT_NATIVE_ID = "0000000000"
        const val HUAWEI_INTERSTITIAL_ID = "0000000000"
        const val HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID = "0000000000"
        const val HUAWEI_TEST_BANNER_ID= "testw6vs28auh3"
        const val HUAWEI_TEST_NATIVE_ID = "testy63txaom86"
        const val HUAWEI_TEST_INTERSTITIAL_ID = "testb4znbuh3n2"
        const val HUAWEI_TEST_REWARDED_ID = "testx9dtjwj8hp"

        /**
         * Copies MpLogger.rd once, when the companion is initialized; it switches resolveUnitId to
         * test ids.
         */
        @JvmField
        val IS_TESTING = MpLogger.rd

        /**
         * While testing, resolveUnitId requires each admob id it receives to be a key here,
         * otherwise checkNotNull throws.
         */
        val admobUnitIdToTestIdMap = mapOf(
            ADMOB_BANNER_ID to ADMOB_TEST_BANNER_ID,
            ADMOB_BANNER_RADAR_ID to ADMOB_TEST_BANNER_ID,
            ADMOB_EXIT_NATIVE_ID to ADMOB_TEST_NATIVE_ID,
            ADMOB_INTERSTITIAL_ID to ADMOB_TEST_INTERSTITIAL_ID,
            ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to ADMOB_TEST_REWARDED_ID,
            ADMOB_NATIVE_LOCATION_SEARCH_ID to ADMOB_TEST_NATIVE_ID,
            ADMOB_APP_OPEN_ID to ADMOB_TEST_APP_OPEN_ID,
        )

        /**
         * Keyed by network id; each inner map turns admob production or test ids into that
         * network's id, with myTarget slot numbers converted to strings. resolveUnitId returns the
         * admob id unchanged for a network id that has no entry here.
         */
        private val networkToUnitMap: Map<String, Map<String, String>> = mapOf(
            "myTarget" to mapOf(
                ADMOB_BANNER_ID to MY_TARGET_BANNER_SLOT_ID_1.toString(),
                ADMOB_BANNER_RADAR_ID to MY_TARGET_RADAR_BANNER_SLOT_ID.toString(),
                ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to MY_TARGET_REWARDED_SLOT_ID.toString(),
                ADMOB_EXIT_NATIVE_ID to MY_TARGET_NATIVE_SLOT_ID_1.toString(),
                ADMOB_NATIVE_LOCATION_SEARCH_ID to MY_TARGET_NATIVE_LOCATION_SEARCH_ID.toString(),
                ADMOB_TEST_ADAPTIVE_BANNER_ID to MY_TARGET_TEST_ADAPTIVE_BANNER_SLOT_ID.toString(),
                ADMOB_TEST_REWARDED_ID to MY_TARGET_TEST_REWARDED_SLOT_ID.toString(),
                ADMOB_TEST_NATIVE_ID to MY_TARGET_TEST_NATIVE_SLOT_ID.toString(),
            ),
            "huawei" to mapOf(
                ADMOB_BANNER_ID to HUAWEI_BANNER_ID,
                ADMOB_BANNER_RADAR_ID to HUAWEI_BANNER_ID,
                ADMOB_INTERSTITIAL_ID to HUAWEI_INTERSTITIAL_ID,
                ADMOB_LANDSCAPE_REWARDED_VIDEO_ID to HUAWEI_LANDSCAPE_REWARDED_VIDEO_ID,
                ADMOB_EXIT_NATIVE_ID to HUAWEI_EXIT_NATIVE_ID,
                ADMOB_TEST_BANNER_ID to HUAWEI_TEST_BANNER_ID,
                ADMOB_TEST_INTERSTITIAL_ID to HUAWEI_TEST_INTERSTITIAL_ID,
                ADMOB_TEST_REWARDED_ID to HUAWEI_TEST_REWARDED_ID,
                ADMOB_TEST_NATIVE_ID to HUAWEI_TEST_NATIVE_ID,
            )
        )
    }

    /**
     * Both are read by ruProviders through checkNotNull, so each must be non-null before that
     * property is first used.
     */
    var yandexAdvertising: AdProvider? = null
    var myTargetAdvertising: AdProvider? = null
    /**
     * Each lateinit owner must be assigned before it is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var nativeSplashOwner: NativeSplashAdOwner
    lateinit var interstitialOwner: InterstitialOwner
    lateinit var rewardedVideoOwner: RewardedVideoOwner
    lateinit var appOpenOwner: AppOpenAdOwner
    /**
     * While this is null, canRequestAds and personizedAdsAllowed both yield true, and
     * requestConsentController throws.
     */
    var consentController: ConsentController? = null
    /**
     * Written only by initToUseRussianNetwork and read by composeAdProviderQueue through
     * YoModel.ad.
     */
    var toUseRussianNetwork: Boolean = false
        private set

    /**
     * Always true when MpLogger.rd is set. Otherwise both "app_open_ads" and the key for the
     * current advertising id must be true, and any other id gives false. For example, with id
     * "admob", "app_open_ads" true and "app_open_admob" false, the result is false.
     */
    fun areAppOpenAdsEnabled(): Boolean {
        if (MpLogger.rd) return true
        val remoteConfig = YoModel.remoteConfig
        val enabled = remoteConfig.getBoolean("app_open_ads")
        return when(checkNotNull(YoAdvertisingAccess.advertising).id) {
            "yandex" -> enabled && remoteConfig.getBoolean("app_open_yandex")
            "admob" -> enabled && remoteConfig.getBoolean("app_open_admob")
            else -> false
        }
    }

    val canRequestAds: Boolean
        get() = consentController?.canRequestAds() ?: true

    val personizedAdsAllowed: Boolean
        get() = consentController?.isPersonalizedAllowed() ?: true

    /**
     * Throws IllegalStateException when no controller has been assigned.
     */
    fun requestConsentController(): ConsentController {
        return checkNotNull(consentController)
    }

    /**
     * A missing origin detection is only reported; the flag is still computed from the current
     * estimate.
     */
    fun initToUseRussianNetwork() {
        val licenseManager = YoModel.licenseManager
        if (!licenseManager.wasUserOriginDetected) {
            ErrorReporter.report(IllegalStateException("user origin is not detected yet"))
        }
        // A forced selection wins on its own. Otherwise all three checks must pass: for example,
        // the HUAWEI network gives false even with a Russia estimate and "ru_ads" true.
        toUseRussianNetwork =
            AdNetworkSelector.isForced() ||
                    (AdNetworkSelector.network != AdNetworkType.HUAWEI
                            && licenseManager.isRussiaAccountEstimation()
                            && YoModel.remoteConfig.getBoolean("ru_ads"))
    }

    /**
     * For "yandex", testing first tries the test id's yandex placement and falls back to the
     * production one. A production id with no yandex counterpart makes checkNotNull throw.
     */
    fun resolveUnitId(networkId: String, admobBlockId: String): String {
        if (networkId == "yandex") {
            if (IS_TESTING) {
                val testAdmobBlockId = checkNotNull(admobUnitIdToTestIdMap[admobBlockId])
                val id = mapYandexBlockId(testAdmobBlockId)
                if (id != null) return id
            }
            return checkNotNull(mapYandexBlockId(admobBlockId))
        }
        // While testing, an unknown network gets the admob test id itself. A known network gets
        // its mapping of the test id when one exists, and otherwise falls through to the
        // production lookup below.
        val unitMap = networkToUnitMap[networkId]
        if (IS_TESTING) {
            val testAdmobBlockId = checkNotNull(admobUnitIdToTestIdMap[admobBlockId])
            if (unitMap == null) return testAdmobBlockId
            if (networkId == "yandex") {
                val id = mapYandexBlockId(testAdmobBlockId)
                if (id != null) return id
            }
            val unitId = unitMap[testAdmobBlockId]
            if (unitId != null) return unitId
        }
        // A known network without a mapping for the id throws instead of returning an id.
        if (unitMap == null) return admobBlockId
        return unitMap[admobBlockId] ?: throw IllegalStateException("Unit not found, admobBannerId=$admobBlockId, networkId=$networkId")
    }

    /**
     * Maps admob ad unit id to Yandex placement id. Returns null if the id has no Yandex counterpart.
     */
    fun mapYandexBlockId(admobBlockId: String): String? {
        // Test ids map to fixed demo placements and production ids are read with requireString
        // from remote config; any other id gives null.
        val remoteConfig = YoModel.remoteConfig
        return when (admobBlockId) {
            ADMOB_TEST_BANNER_ID -> "demo-banner-yandex"
            ADMOB_BANNER_ID -> remoteConfig.requireString("yandex_banner_id")
            ADMOB_EXIT_NATIVE_ID -> "demo-native-content-yandex"
            ADMOB_INTERSTITIAL_ID -> remoteConfig.requireString("yandex_native_popup_id")
            ADMOB_BANNER_RADAR_ID -> remoteConfig.requireString("yandex_banner_radar_id")
            ADMOB_LANDSCAPE_REWARDED_VIDEO_ID -> remoteConfig.requireString("yandex_rewarded_video_id")
            ADMOB_TEST_REWARDED_ID -> "demo-rewarded-yandex"
            ADMOB_APP_OPEN_ID -> remoteConfig.requireString("yandex_app_open_id")
            else -> null
        }

    }

    /**
     * Built once, on first access, from the values at that moment. Order follows the comma list in
     * "ru_ad_providers", with names trimmed. Removing from sourceMap drops duplicates, and unknown
     * names are skipped. For example, " yandex,myTarget,yandex" gives [yandex, myTarget], while a
     * missing key gives "" and an empty array.
     */
    val ruProviders: Array<AdProvider> by lazy {
        val providerNames = YoModel.remoteConfig.getString("ru_ad_providers") ?: ""
        val sourceMap = mutableMapOf(
            "myTarget" to checkNotNull(myTargetAdvertising),
            "yandex" to checkNotNull(yandexAdvertising))
        val list = ArrayList<AdProvider>()
        for (s in providerNames.split(",")) {
            val provider = sourceMap.remove(s.trim()) ?: continue
            list.add(provider)
        }
        list.toTypedArray()
    }

    fun composeAdProviderQueue(): Array<AdProvider> {
        val model = YoModel
        val location = model.locationManager.currentLocation()
        val region = RegionDetector.detectRegion(location)
        // Refreshes the stored platform info before the branches below query PlatformUtils.
        PlatformUtils.setPlatformInfo(PlatformUtils.platformInfo())
        val providers: Array<AdProvider>
        // A primary-only region gets just primaryAdvertising, whatever toUseRussianNetwork holds.
        if (region.isPrimaryOnly()) {
            providers = arrayOf(checkNotNull(YoAdvertisingAccess.primaryAdvertising))
        } else if (YoModel.ad.toUseRussianNetwork) {
            // An empty ruProviders list is reported, and the queue falls back to the main
            // advertising provider.
            if (ruProviders.isNotEmpty()) {
                providers = ruProviders
            } else {
                ErrorReporter.report(IllegalStateException("ruProviders is empty"))
                providers = arrayOf(checkNotNull(YoAdvertisingAccess.advertising))
            }
        } else if (!region.isRussia() && !model.licenseManager.isBelarusAccountEstimation() && !PlatformUtils.isAmazonDevice()) {
            providers = arrayOf(checkNotNull(YoAdvertisingAccess.advertising))
        } else {
            // Otherwise the Russian providers come first and the main provider is appended. For
            // example, ruProviders [yandex] gives [yandex, advertising].
            val list = ArrayList<AdProvider>()
            list.addAll(ruProviders)
            list.add(checkNotNull(YoAdvertisingAccess.advertising))
            providers = list.toTypedArray()
        }

        // Every provider in the returned queue is enabled before the caller receives it.
        providers.forEach { it.enable() }

        return providers
    }
}
