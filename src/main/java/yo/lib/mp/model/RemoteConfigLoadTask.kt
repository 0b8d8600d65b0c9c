/*
 * Loads remote config through the config service with the given defaults XML locator, and marks
 * YoModel.remoteConfig as loaded when that task finishes. When a download is required, it then
 * adds a download task wrapped in a DelayedTask, also in the "successive" mode.
 */
package yo.lib.mp.model

import config.DefaultsXmlLocator
import rs.core.MpLogger
import rs.core.task.BaseTask
import rs.core.task.DelayedTask

class RemoteConfigLoadTask(private val defaultsXmlLocator: DefaultsXmlLocator) : BaseTask() {
    override fun doInit() {
        val remoteConfig = YoModel.remoteConfig
        val service = remoteConfig.service
        service.setDebugMode(MpLogger.rd)
        val task = service.createTask(defaultsXmlLocator)
        task.onFinishCallbackFun = { YoModel.remoteConfig.loaded = true }
        add(task, true, "successive")

        if (!remoteConfig.isDownloadRequired) return

        val downloadTask = remoteConfig.createDownloadTask()
        // There is no delay if a download happened before; otherwise the delay is 3000, in
        // DelayedTask's units.
        val delay = if (remoteConfig.wasDownloaded) 0L else 3000L
        val delayedTask = DelayedTask(delay, downloadTask)
        if (delay != 0L) {
            delayedTask.onFinishCallback = { delayedTask.getThread().priority = Thread.MIN_PRIORITY }
        }
        add(delayedTask, true, "successive")
    }
}
