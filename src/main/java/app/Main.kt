/*
 * A command-line driver that runs the game model without a screen. main splits the arguments into
 * a command, plain words and key=value settings, then dispatches. village builds and ticks a
 * village and prints where the residents end up. ads runs the remote-config and app-open ad
 * startup on the thread controller's virtual clock. street sends men to a stop with two seats. A
 * setting whose number fails to parse ends in usage.
 */
package app

import adnetwork.AdNetworkSelector
import adnetwork.AdNetworkType
import adsdk.AdNetworks
import config.DefaultsXmlLocator
import platform.NetworkMonitor
import platform.PlatformUtils
import rs.core.MpLogger
import rs.core.ThreadAssert
import scene.levels.LevelActions
import scene.levels.VillageArena
import app.street.SeatBoarding
import streetlife.Street
import streetlife.StreetLife
import yo.core.options.AdPreferences
import yo.lib.mp.gl.landscape.core.LandscapeContext
import yo.lib.mp.model.RemoteConfigLoadTask
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.ad.AppOpenAdLoadTask
import kotlin.math.roundToInt
import kotlin.system.exitProcess

// The longest stretch of virtual time a command waits for its outcome.
private const val WAIT_LIMIT_MS = 10 * 60 * 1000L

fun main(args: Array<String>) {
    // Each key is split at the first =, so remote=a=b gives the value a=b; a repeated key keeps
    // its last value.
    val settings = args.drop(1).filter { "=" in it }.associate { it.substringBefore("=") to it.substringAfter("=") }
    val words = args.drop(1).filter { "=" !in it }
    when (args.firstOrNull()) {
        "ads" -> ads(settings)
        "village" -> village(words, settings)
        "street" -> street(words)
        else -> usage()
    }
}

/**
 * Returns Nothing, so it can stand after ?: wherever a setting fails to parse; the exit status is
 * 2.
 */
private fun usage(): Nothing {
    println("usage: village [ACTOR OPTION] [SECONDS] [season=S] [hour=H] [rain=true] [temperature=C] [wind=W] [cloudiness=C] [weekend=true]")
    println("       street [MEN]")
    println("       ads [location=ID] [account=COUNTRY] [fill=NETWORK,...] [remote=FILE] [timeout=MS] [online=false] [reconnect=MS]")
    println("           [manufacturer=NAME] [network=admob|huawei] [debug=true]")
    exitProcess(2)
}

/** The landscape context of the village command's settings. */
private fun landscapeContext(settings: Map<String, String>) = LandscapeContext().apply {
    // Each setting that is present overrides the context's default; toBoolean is true only for
    // "true" in any case, so rain=yes means no rain.
    settings["season"]?.let { season = it }
    settings["hour"]?.let { hour = (it.toFloatOrNull() ?: usage()) }
    settings["rain"]?.let { precipitation.isRain = it.toBoolean() }
    settings["temperature"]?.let { temperature.celsius = (it.toFloatOrNull() ?: usage()) }
    settings["wind"]?.let { wind = (it.toFloatOrNull() ?: usage()) }
    settings["cloudiness"]?.let { cloudiness = (it.toFloatOrNull() ?: usage()) }
    settings["weekend"]?.let { isWeekend = it.toBoolean() }
    // Runs last, so the sun follows the final season and hour.
    updateSun()
}

/**
 * Builds the village; with ACTOR and OPTION starts that scene (LevelActions), then the day of those it leaves free; then plays
 * SECONDS (default 60) of game time in 1/30 s steps and tells where everyone ended.
 */
private fun village(words: List<String>, settings: Map<String, String>) {
    // With two or more words, they are the actor and the option and the third is SECONDS, as in
    // "village grandpa bench 10"; otherwise the first word is SECONDS.
    val named = words.size >= 2
    val seconds = (if (named) words.getOrNull(2) else words.firstOrNull())?.let { it.toFloatOrNull() ?: usage() } ?: 60f
    val arena = VillageArena(landscapeContext(settings))
    arena.populate()
    if (named) {
        // An unknown scene is only reported, and the day still starts.
        if (!LevelActions(arena).runNamedAction(words[0], words[1])) println("no scene named ${words[1]} for ${words[0]}")
    }
    arena.startDay()
    // 60 s gives 1800 ticks; toInt truncates, so 0.05 s gives one tick.
    val steps = (seconds * 30).toInt()
    repeat(steps) { arena.tick(1f / 30f) }
    // Wraps past midnight: hour 25.5 gives 1530 % 1440 = 90 minutes, printed as 01:30.
    val minutes = (arena.context.hour * 60).roundToInt() % (24 * 60)
    println("after %.1f s, %s %02d:%02d:".format(arena.timeSeconds, arena.context.season, minutes / 60, minutes % 60))
    for (resident in arena.residents) {
        println("  ${resident.name} at x=%.1f z=%.1f facing %d".format(resident.worldX, resident.worldZ, resident.direction) +
                (resident.getCurrentScript()?.let { ", in ${it.getName()}" } ?: ""))
    }
}

private fun time() = "[%.3fs]".format(ThreadAssert.controller.timeMs / 1000.0)

/** The app model's start: remote config, the ad network choice and an app-open ad. */
private fun ads(settings: Map<String, String>) {
    val timeoutMs = settings["timeout"]?.let { it.toLongOrNull() ?: usage() } ?: 0L
    val reconnectMs = settings["reconnect"]?.let { it.toLongOrNull() ?: usage() }
    // An id that matches no AdNetworkType ends in usage; with no setting, the network is chosen
    // from the manufacturer.
    AdNetworkSelector.forcedNetwork = settings["network"]?.let { id -> AdNetworkType.values().find { it.id == id } ?: usage() }
    settings["manufacturer"]?.let { PlatformUtils.manufacturer = it }
    // The debug build flag is read once, when the model first uses it.
    MpLogger.rd = settings["debug"] == "true"
    NetworkMonitor.setConnected(settings["online"] != "false")
    settings["fill"]?.let { fill -> AdNetworks.fill = fill.split(",").map { it.trim() }.toSet() }
    YoModel.remoteConfig.service.remoteFile = settings["remote"]
    YoModel.locationManager.selectedId = settings["location"]
    YoModel.licenseManager.accountCountry = settings["account"]
    val controller = ThreadAssert.getThreadController()
    // Posted to the controller with the reconnect value in ms; when it runs, it turns the
    // connection back on.
    reconnectMs?.let { controller.post(it) { println("${time()} connection is back"); NetworkMonitor.setConnected(true) } }
    println("${time()} device: manufacturer=${PlatformUtils.manufacturer}, network=${AdNetworkSelector.network.id}" +
            (if (AdNetworkSelector.isForced()) " (forced)" else "") + ", debug=${MpLogger.rd}")

    val configTask = RemoteConfigLoadTask(DefaultsXmlLocator())
    configTask.start()
    // Advances the controller until the task has finished or WAIT_LIMIT_MS, 600,000 ms, has
    // passed.
    controller.runUntil(WAIT_LIMIT_MS) { configTask.isFinished }
    val config = YoModel.remoteConfig
    println("${time()} remote config: loaded=${config.loaded}, downloaded=${config.wasDownloaded}" +
            (configTask.error?.let { ", error: ${it.message}" } ?: ""))

    YoModel.setupAdvertising()
    val ad = YoModel.ad
    ad.initToUseRussianNetwork()
    println("${time()} toUseRussianNetwork=${ad.toUseRussianNetwork}")
    // The owner composes its queue (the app-open one, without myTarget) once, on first use, and keeps its ids.
    val owner = ad.appOpenOwner
    owner.currentAdProvider
    println("${time()} provider queue: ${AdPreferences.providerQueue?.replace(",", ", ")}")
    if (!ad.areAppOpenAdsEnabled()) {
        println("${time()} app-open ads are disabled")
        return
    }

    owner.onAdLoaded.add { println("${time()} app-open ad loaded from ${owner.currentAdProvider.id}") }
    owner.onAdLoadError.add { println("${time()} ${owner.currentAdProvider.id} failed to load, code=$it") }
    val task = AppOpenAdLoadTask(owner)
    task.timeoutMs = timeoutMs
    task.onFinish { println("${time()} load task finished: " + (task.error?.let { "error ${it.id}" } ?: "ad loaded")) }
    task.start()
    // Waits for both, so a load still running after the task has finished is seen through to its
    // end.
    controller.runUntil(WAIT_LIMIT_MS) { task.isFinished && !owner.isLoading }
    // Without an ad the owner tries again, on its auto-repeater or once the connection is back: run its next attempt.
    if (!owner.isLoadedUnexpired && (!owner.isWaitingForConnectionToLoad || reconnectMs != null)) {
        // Waits first for the next attempt to begin and then for it to end; this is skipped when
        // the owner is waiting for a connection that no reconnect setting will bring.
        controller.runUntil(WAIT_LIMIT_MS) { owner.isLoading }
        controller.runUntil(WAIT_LIMIT_MS) { !owner.isLoading }
    }
    // Checked in this order: a ready ad, then a wait for a connection, otherwise a retry after the
    // last error.
    println("${time()} outcome: " + when {
        owner.isLoadedUnexpired -> "ad from ${owner.currentAdProvider.id} ready to show"
        owner.isWaitingForConnectionToLoad -> "no ad, waiting for a connection"
        else -> "no ad, last error code=${owner.lastLoadError}, retrying"
    })
}

/** A street with one seat-boarding stop of two seats: MEN men (default 3) come one by one and walk to a free seat. */
private fun street(words: List<String>) {
    // A missing or non-numeric MEN gives 3 rather than usage.
    val count = words.firstOrNull()?.toIntOrNull() ?: 3
    val life = StreetLife()
    val street = Street("main_street", 200f)
    val stop = SeatBoarding(life, street, "bus_stop", street.getZ(), 300)
    stop.addSeat(-100f)
    stop.addSeat(100f)
    // The men appear 500 apart from x=-700, so the default three are at -700, -200 and 300.
    repeat(count) { i ->
        val man = life.addMan("man${i + 1}", -700f + i * 500f, 0f)
        println("${man.name} arrives at x=%.0f".format(man.worldX))
        // The nearest free seat comes first: if the earlier men hold their seats by then, the
        // first takes -100, the second 100 and the third finds none.
        if (!stop.onManArrived(man)) println("${man.name} finds no seat")
        // 150 ticks, or five seconds, pass before the next man comes.
        repeat(5 * 30) { life.tick(1f / 30f) }
    }
    repeat(30 * 30) { life.tick(1f / 30f) }
    for (seat in stop.seats) println("seat ${seat.index} at x=%.0f: ${seat.occupant?.name ?: "free"}".format(seat.x))
    // trackAnimNames[0] is what track 0 is playing, such as sit/default for a seated man.
    for (man in life.men) println("  ${man.name} at x=%.1f z=%.1f, ${man.trackAnimNames[0]}".format(man.worldX, man.worldZ))
}
