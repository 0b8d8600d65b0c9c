// Stand-in for the engine's tasks (rs.core.task): a task starts, then finishes once, with or without an
// error; a BaseTask runs its children, a DelayedTask waits on the controller's clock before its task.
package rs.core.task

import rs.core.RsError
import rs.core.ThreadAssert

class TaskEvent(val task: Task)

abstract class Task {
    var isStarted = false
        private set
    var isFinished = false
        private set
    var error: RsError? = null
        private set
    val isSuccess: Boolean
        get() = isFinished && error == null
    var onFinishCallback: (() -> Unit)? = null
    var onFinishCallbackFun by this::onFinishCallback
    private val finishListeners = ArrayList<(Task) -> Unit>()

    fun onFinish(listener: (Task) -> Unit) {
        finishListeners.add(listener)
    }

    fun start() {
        check(!isStarted) { "task started twice" }
        isStarted = true
        doStart()
    }

    protected open fun doStart() {
    }

    protected open fun doFinish(e: TaskEvent) {
    }

    fun done() = finish(null)

    fun errorFinish(e: RsError) = finish(e)

    private fun finish(e: RsError?) {
        if (isFinished) return
        isFinished = true
        error = e
        doFinish(TaskEvent(this))
        onFinishCallback?.invoke()
        finishListeners.forEach { it(this) }
    }
}

/** Runs its children one after another ("successive", the only mode its callers ask for). */
abstract class BaseTask : Task() {
    private val children = ArrayList<Task>()
    private var next = 0

    protected open fun doInit() {
    }

    /** A required child's error ends this task with that error. */
    fun add(task: Task, required: Boolean, mode: String) {
        check(mode == "successive") { "unsupported mode: $mode" }
        children.add(task)
        task.onFinish { child ->
            val e = child.error
            if (e != null && required) errorFinish(e) else startNext()
        }
    }

    override fun doStart() {
        doInit()
        startNext()
    }

    private fun startNext() {
        if (isFinished) return
        if (next < children.size) children[next++].start() else done()
    }
}

class DelayedTask(val delayMs: Long, val task: Task) : Task() {
    fun getThread(): Thread = ThreadAssert.controller.getThread()

    override fun doStart() {
        task.onFinish { child -> child.error?.let { errorFinish(it) } ?: done() }
        ThreadAssert.controller.post(delayMs) { task.start() }
    }
}
