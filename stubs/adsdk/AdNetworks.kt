// Stand-in for the ad networks' SDKs (admob, yandex, myTarget, huawei): no ad server is asked. A network
// named in fill answers an app-open request with an ad after FILL_MS; any other answers "no fill" (code 3)
// after NO_FILL_MS, the wait of a network's auction; offline, every request fails with code 2.
package adsdk

import platform.NetworkMonitor
import rs.core.ThreadAssert
import rs.core.mpLogWithTag

object AdNetworks {
    const val FILL_MS = 500L
    const val NO_FILL_MS = 3000L
    const val NETWORK_ERROR = 2
    const val NO_FILL = 3

    var fill: Set<String> = setOf("admob", "yandex", "myTarget", "huawei")
    private val initialized = HashSet<String>()

    fun initialize(network: String) {
        if (initialized.add(network)) mpLogWithTag(network, "initialized")
    }

    fun requestAppOpen(network: String, unitId: String, targeting: String, onLoaded: () -> Unit, onFailed: (Int) -> Unit) {
        check(network in initialized) { "$network is not initialized" }
        mpLogWithTag(network, "app-open ad requested, unit=$unitId$targeting")
        val controller = ThreadAssert.controller
        when {
            !NetworkMonitor.isConnected() -> controller.post(FILL_MS) { onFailed(NETWORK_ERROR) }
            network in fill -> controller.post(FILL_MS) { onLoaded() }
            else -> controller.post(NO_FILL_MS) { onFailed(NO_FILL) }
        }
    }
}
