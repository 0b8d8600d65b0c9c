/*
 * Shared setup for the model tests. resetModel puts fresh global singletons and a new
 * ThreadController in place, so every test runs on its own virtual clock with default ad and
 * platform settings. loadConfig writes a defaults-map XML file and runs a RemoteConfigLoadTask on
 * that clock until it finishes. setupAds chains the config load with the location and account that
 * the ad code reads. The other two helpers use the controller and the YoModel fields that
 * resetModel sets, so resetModel runs first.
 */
package yo.lib.mp.model

import adnetwork.AdNetworkSelector
import adsdk.AdNetworks
import config.DefaultsXmlLocator
import platform.NetworkMonitor
import platform.PlatformUtils
import region.LocationManager
import rs.core.ThreadAssert
import rs.core.ThreadController
import yo.core.options.AdPreferences
import java.io.File

/** A fresh app model on a fresh virtual clock, as the start leaves it before its settings. */
fun resetModel() {
    ThreadAssert.controller = ThreadController()
    YoModel.remoteConfig = RemoteConfig()
    YoModel.ad = YoAdvertising()
    YoModel.licenseManager = LicenseManager()
    YoModel.locationManager = LocationManager()
    AdPreferences.providerQueue = null
    AdPreferences.providerId = null
    AdNetworkSelector.forcedNetwork = null
    AdNetworks.fill = setOf("admob", "yandex", "myTarget", "huawei")
    PlatformUtils.manufacturer = "generic"
    NetworkMonitor.setConnected(true)
}

/** Serves [values] from the stand-in remote config server and runs the app's config load to its end. */
fun loadConfig(vararg values: Pair<String, String>): RemoteConfigLoadTask {
    val file = File.createTempFile("remote", ".xml").apply { deleteOnExit() }
    // Worked example: ("ru_ads" to "false") gives
    // <defaultsMap><entry><key>ru_ads</key><value>false</value></entry></defaultsMap>, and no
    // pairs give an empty map. Keys and values go in as written, with no escaping.
    file.writeText("<defaultsMap>" + values.joinToString("") { "<entry><key>${it.first}</key><value>${it.second}</value></entry>" } + "</defaultsMap>")
    YoModel.remoteConfig.service.remoteFile = file.path
    val task = RemoteConfigLoadTask(DefaultsXmlLocator())
    task.start()
    // Runs the virtual clock for up to 60 000 ms, or until the task finishes. That covers the
    // download, which lands 3000 ms after start.
    ThreadAssert.controller.runUntil(60_000) { task.isFinished }
    return task
}

/** Loads the config, sets the user's location and account, and creates the providers as the start does. */
fun setupAds(location: String? = null, account: String? = "US", vararg config: Pair<String, String>): YoAdvertising {
    loadConfig(*config)
    YoModel.locationManager.selectedId = location
    YoModel.licenseManager.accountCountry = account
    // Called only after the location and account are set, since the tests expect the providers to
    // reflect them.
    YoModel.setupAdvertising()
    return YoModel.ad
}
