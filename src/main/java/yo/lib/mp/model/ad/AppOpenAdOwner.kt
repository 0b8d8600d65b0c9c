/*
 * Loads app-open ads by cycling through a queue of ad providers. load() builds the request from
 * the current provider and can add location and non-personalized options. On success, the callback
 * makes the filling provider the start of the next round and dispatches onAdLoaded. On failure, it
 * dispatches onAdLoadError, moves to the next provider and loads again, until the round returns to
 * its start. After that, a connection listener or the auto-repeater takes over. isLoading and
 * isWaitingForConnectionToLoad keep loads from overlapping and let listeners be removed.
 */
package yo.lib.mp.model.ad

import region.LocationManager
import region.RegionDetector
import region.RegionInfo

import ads.AdProvider
import ads.AdRequestBuilder
import ads.AppOpenAd
import ads.AppOpenAdLoadCallback

import rs.core.AutoRepeater
import rs.core.Logging

import rs.core.event.SimpleEventListener
import rs.core.event.Signal
import rs.core.event.ValueSignal
import rs.core.mpLog
import rs.core.mpLogWithTag

import region.GeoPoint

import ads.LocationRequest

import platform.NetworkMonitor

import yo.core.options.AdPreferences
import yo.lib.mp.model.YoModel

abstract class AppOpenAdOwner(val admobUnitId: String) {
    var ad: AppOpenAd? = null
    private var adLoadCallback: AppOpenAdLoadCallback = object : AppOpenAdLoadCallback {

        override fun onAdLoaded() {
            log("onAppOpenAdLoaded: provider=${currentAdProvider.id}")
            isLoading = false
            // The next round starts from the provider that filled, here and in a later owner.
            startAdProviderIndex = currentAdProviderIndex
            AdPreferences.providerId = currentAdProvider.id
            onAdLoaded.dispatch()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            log("onAppOpenAdFailedToLoad: code=$errorCode")
            lastLoadError = errorCode
            isLoading = false
            ad = null
            onAdLoadError.dispatch(errorCode)

            val networkMonitor = NetworkMonitor
            // When offline, onConnectionChange retries the load once connectivity returns.
            if (!networkMonitor.isConnected()) {
                isWaitingForConnectionToLoad = true
                networkMonitor.connectionChange.addListener(onConnectionChange)
            }

            when (errorCode) {
                0 -> {
                    log("Internal error")
                }

                2 -> {
                    log("Network error")
                }

                3 -> {
                    log("No fill")
                }
            }

            // Example: with 3 providers and start index 1, failures move current to 2, then wrap
            // to 0, then reach 1. That equals the start, so chaining stops.
            currentAdProviderIndex++
            if (currentAdProviderIndex > adProviderQueue.size - 1) {
                // retry from the beginning of a queue
                currentAdProviderIndex = 0
            }
            if (currentAdProviderIndex != startAdProviderIndex) {
                if (YoModel.ad.canRequestAds) {
                    load()
                    return
                }
            }

            // retry using autoRepeater
            if (networkMonitor.isConnected()) {
                // Offline retries are covered by the connection listener registered above, so the
                // repeater runs only when connected.
                autoRepeaterToLoad.setRunning(true)
            }

        }
    }

    var lastLoadError = 0
        private set
    var isLoading = false
        private set
    var isWaitingForConnectionToLoad = false
    /**
     * Removes itself on the first connected event. The flag stays true until load() or dispose()
     * clears it.
     */
    val onConnectionChange: SimpleEventListener = object : SimpleEventListener() {
        public override fun onEvent() {
            val networkMonitor = NetworkMonitor
            if (networkMonitor.isConnected()) {
                networkMonitor.connectionChange.removeListener(this)
                if (YoModel.ad.canRequestAds) {
                    load()
                }
            }
        }
    }

    private fun autoRepeatLoad() {
        mpLog("AppOpenAdOwner.autoRepeatLoad(), autoRepeater.counter=${autoRepeaterToLoad.counter}")
        if (YoModel.ad.canRequestAds) {
            load()
        }
    }


    private val autoRepeaterToLoad = AutoRepeater {
        autoRepeatLoad()
    }

    /**
     * Computed on the first read of currentAdProvider, after construction, so the index
     * assignments below are not overwritten by the initializers of those fields. If the stored
     * joined id list differs, the saved provider id is cleared. Otherwise both indexes move to the
     * last entry matching the saved id.
     */
    private val adProviderQueue by lazy {
        val adProviderQueue = YoModel.ad.composeAdProviderQueue().filter {
            it.id != "myTarget"
        }
        val adProviderQueueIds = adProviderQueue.joinToString(",") { it.id }
        if (AdPreferences.providerQueue != adProviderQueueIds) {
            AdPreferences.providerQueue = adProviderQueueIds
            AdPreferences.providerId = null
        }
        val adProviderId = AdPreferences.providerId
        val index = adProviderQueue.indexOfLast { it.id == adProviderId }
        if (index != -1) {
            startAdProviderIndex = index
            currentAdProviderIndex = index
        }
        adProviderQueue
    }

    var startAdProviderIndex = 0
    var currentAdProviderIndex = 0
    val currentAdProvider: AdProvider
        get() {
            // Throws IndexOutOfBoundsException when the filtered queue is empty.
            return adProviderQueue.get(currentAdProviderIndex)
        }
    val onAdClosed = Signal()
    val onAdLoaded = Signal()
    val onAdLoadError = ValueSignal<Int>()
    /**
     * The ad signals lose all listeners, so any task still subscribed gets no further callback.
     */
    fun dispose() {
        log("dispose")
        onAdClosed.removeAll()
        onAdLoaded.removeAll()
        onAdLoadError.removeAll()
        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            NetworkMonitor.connectionChange.removeListener(onConnectionChange)
        }
        autoRepeaterToLoad.setRunning(false)
        ad = null
    }

    val isLoadedUnexpired: Boolean
        get() {
            val ad = this.ad
            // load() assigns ad before the request finishes, so the isLoading check keeps a
            // pending ad from counting as loaded.
            return !isLoading && ad !== null && !ad.isExpired()
        }

    /**
     * Throws IllegalStateException when ads cannot be requested or a load is already running.
     * Callers check both before calling.
     */
    fun load() {
        if (!YoModel.ad.canRequestAds) {
            error("Check failed.")
        }
        if (isLoading) {
            error("Attempt to load while loading")
        }
        if (isWaitingForConnectionToLoad) {
            isWaitingForConnectionToLoad = false
            NetworkMonitor.connectionChange.removeListener(onConnectionChange)
        }
        // Stops a scheduled repeat from firing a second load while this one runs.
        autoRepeaterToLoad.setRunning(false)
        isLoading = true
        val requestBuilder: AdRequestBuilder = currentAdProvider.createRequestBuilder(admobUnitId)
        val ad = currentAdProvider.createAd(admobUnitId)
        this.ad = ad
        // pass the position of the current location to the request when the remote config allows it
        val isLocationEnabled = YoModel.remoteConfig.getBoolean("ad_set_location")
        val locationManager: LocationManager = YoModel.locationManager
        val regionInfo: RegionInfo? = RegionDetector.findInfo(locationManager.resolveId(locationManager.selectedId))
        if (regionInfo != null) {
            val geoPoint: GeoPoint = regionInfo.geoPoint
            if (isLocationEnabled) {
                val location = LocationRequest()
                location.latitude = geoPoint.latitude
                location.longitude = geoPoint.longitude
                location.accuracy = 1000.0f
                requestBuilder.setLocation(location)
            }
        }
        if (!YoModel.ad.personizedAdsAllowed) {
            requestBuilder.nonPersonalized()
        }
        // Reset here so a load that succeeds leaves 0 behind.
        lastLoadError = 0
        ad.load(requestBuilder.build(), adLoadCallback)
    }

    protected fun log(message: String, vararg args: Any?) {
        if (!Logging.enabled) return
        // With no args, the message ends in ", ", so log("dispose") prints "dispose, ".
        mpLogWithTag("AppOpenAdOwner", message + ", " + args.joinToString())
    }

    fun pause() {
        log("pause")
    }

    fun resume() {
        log("resume")
    }

    companion object {
        const val LOG_TAG = "AppOpenAdOwner"
    }
}
