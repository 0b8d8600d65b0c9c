/*
 * Wraps one network id: enable initializes that network in AdNetworks, and each request builder
 * carries the unit id resolved for it.
 */
package ads

import adsdk.AdNetworks
import yo.lib.mp.model.YoModel

/**
 * One ad network. Its unit ids are the admob ids mapped to the network's own by YoModel.ad.resolveUnitId.
 */
class AdProvider(val id: String) {
    fun enable() {
        AdNetworks.initialize(id)
    }

    fun createRequestBuilder(admobUnitId: String) = AdRequestBuilder(YoModel.ad.resolveUnitId(id, admobUnitId))

    fun createAd(admobUnitId: String) = AppOpenAd(id)
}
