/*
 * Runs one app-open ad load as a Task, with completion driven by an AppOpenAdOwner. doStart
 * finishes at once when the owner already holds an unexpired ad. Otherwise it subscribes to the
 * owner's loaded and error signals and starts a load unless one is already running. doFinish
 * removes those subscriptions and stops the optional timeout timer. timeoutMs must be set before
 * start, because the timer exists only when doStart sees a nonzero value.
 */
package yo.lib.mp.model.ad

import analytics.Analytics

import rs.core.CountdownTimer

import rs.core.ThreadAssert

import rs.core.RsError
import rs.core.event.EventListener
import rs.core.task.Task
import rs.core.task.TaskEvent

import platform.PlatformUtils

class AppOpenAdLoadTask(private val owner: AppOpenAdOwner) : Task() {
    private val timeoutTick = object : EventListener<CountdownTimer>() {
        override fun onEvent(value: CountdownTimer) {
            ThreadAssert.getThreadController().checkThread()
            errorFinish(RsError("timeout", PlatformUtils.translate("Error")))
            Analytics.logEvent("app_open_timeout")
        }
    }
    private lateinit var timeoutTimer: CountdownTimer
    var timeoutMs = 0L

    internal fun onAdLoadError(errorCode: Int) {
        errorFinish(RsError("errorCode=$errorCode"))
    }

    private fun onAdLoaded() {
        done()
    }

    override fun doFinish(e: TaskEvent) {
        ThreadAssert.getThreadController().checkThread()
        owner.onAdLoaded.remove(::onAdLoaded)
        owner.onAdLoadError.remove(::onAdLoadError)
        // timeoutTimer is lateinit and created only when timeoutMs was nonzero at start, so
        // touching it otherwise would throw.
        if (timeoutMs != 0L) {
            timeoutTimer.tick.removeListener(timeoutTick)
            timeoutTimer.stop()
        }
    }

    override fun doStart() {
        ThreadAssert.getThreadController().checkThread()
        if (timeoutMs != 0L) {
            // The timer is started before the early-done check, and doFinish still stops it on
            // that path.
            timeoutTimer = CountdownTimer(timeoutMs, 1)
            timeoutTimer.tick.addListener(timeoutTick)
            timeoutTimer.start()
        }
        if (owner.isLoadedUnexpired) {
            done()
            return
        }
        owner.onAdLoaded.add(::onAdLoaded)
        owner.onAdLoadError.add(::onAdLoadError)
        if (!owner.isLoading) {
            owner.load()
        }
    }
}
