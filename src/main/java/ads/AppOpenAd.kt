/*
 * load asks AdNetworks for an app-open ad and records the controller's time when the ad arrives;
 * isExpired compares that time with EXPIRY_MS.
 */
package ads

import adsdk.AdNetworks
import rs.core.ThreadAssert

/** An app-open ad of one network; a loaded ad may be shown for 4 hours. */
class AppOpenAd(val networkId: String) {
    private var loadedAtMs: Long? = null

    fun load(request: AdRequest, callback: AppOpenAdLoadCallback) {
        // The time is cleared first, so the ad counts as expired while a reload is pending or
        // after it fails.
        loadedAtMs = null
        val location = request.location
        // This gives an empty string or, for example, ", location=1.0,2.0, non-personalized".
        val targeting = (if (location != null) ", location=${location.latitude},${location.longitude}" else "") +
                (if (request.isNonPersonalized) ", non-personalized" else "")
        AdNetworks.requestAppOpen(networkId, request.unitId, targeting, {
            loadedAtMs = ThreadAssert.controller.timeMs
            callback.onAdLoaded()
        }, callback::onAdFailedToLoad)
    }

    fun isExpired(): Boolean {
        val loadedAt = loadedAtMs ?: return true
        // An ad loaded at 1000 ms is expired from 14,401,000 ms on.
        return ThreadAssert.controller.timeMs - loadedAt >= EXPIRY_MS
    }

    companion object {
        const val EXPIRY_MS = 4 * 60 * 60 * 1000L
    }
}
