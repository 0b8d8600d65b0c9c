/*
 * network is worked out on each read: a forced network wins; otherwise the manufacturer string
 * must equal the literal exactly, case included.
 */
package adnetwork

import platform.PlatformUtils

/** The device's ad network: huawei on a Huawei device, else admob, unless one is forced by hand. */
object AdNetworkSelector {
    var forcedNetwork: AdNetworkType? = null

    val network: AdNetworkType
        get() = forcedNetwork ?: if (PlatformUtils.platformInfo().manufacturer == "Huawei") AdNetworkType.HUAWEI else AdNetworkType.ADMOB

    fun isForced() = forcedNetwork != null
}
