/*
 * Holds the app's shared model singletons as replaceable vars. setupAdvertising creates three
 * fixed network providers and a fourth chosen by AdNetworkSelector, then creates the app-open ad
 * owner last, once the providers exist.
 */
package yo.lib.mp.model

import adnetwork.AdNetworkSelector
import ads.AdProvider
import region.LocationManager
import yo.lib.mp.model.ad.YoAdvertisingAccess
import yo.lib.mp.model.ad.YoAppOpenAdOwner

object YoModel {
    var remoteConfig = RemoteConfig()
    var ad = YoAdvertising()
    var licenseManager = LicenseManager()
    var locationManager = LocationManager()

    /** Creates the providers of the ad networks and the app-open ad owner. */
    fun setupAdvertising() {
        ad.yandexAdvertising = AdProvider("yandex")
        ad.myTargetAdvertising = AdProvider("myTarget")
        YoAdvertisingAccess.primaryAdvertising = AdProvider("admob")
        YoAdvertisingAccess.advertising = AdProvider(AdNetworkSelector.network.id)
        ad.appOpenOwner = YoAppOpenAdOwner()
    }
}
