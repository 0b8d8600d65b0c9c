// Stand-in for the engine's thread controller and timers: one thread, a virtual clock in
// milliseconds and a queue of timed jobs that run in time order as the clock is advanced.
package rs.core

import rs.core.event.ValueSignal
import java.util.PriorityQueue

class ThreadController {
    private val thread = Thread.currentThread()
    private val jobs = PriorityQueue<Job>(compareBy<Job>({ it.at }, { it.seq }))
    private var seq = 0L
    var timeMs = 0L
        private set

    class Job(val at: Long, val seq: Long, val run: () -> Unit) {
        var cancelled = false
    }

    fun getThread(): Thread = thread

    fun checkThread() {
        check(Thread.currentThread() === thread) { "called off the controller's thread" }
    }

    fun post(delayMs: Long, run: () -> Unit): Job = Job(timeMs + delayMs, seq++, run).also { jobs.add(it) }

    /** Runs the due jobs in time order until [done] holds or [limitMs] of virtual time have passed. */
    fun runUntil(limitMs: Long, done: () -> Boolean): Boolean {
        val end = timeMs + limitMs
        while (!done()) {
            val job = jobs.peek()
            if (job == null || job.at > end) {
                timeMs = end
                return false
            }
            jobs.poll()
            timeMs = maxOf(timeMs, job.at)
            if (!job.cancelled) job.run()
        }
        return true
    }

    fun advance(ms: Long) {
        runUntil(ms) { false }
    }

    /** Runs [run] once, [delayMs] from now. */
    fun setTimeout(run: () -> Unit, delayMs: Long) = post(delayMs, run)
}

object ThreadAssert {
    @JvmStatic
    var controller = ThreadController()

    @JvmStatic
    fun getThreadController(): ThreadController = controller
}

/** Ticks [repeatCount] times, [delayMs] apart, on the controller's thread. */
class CountdownTimer(val delayMs: Long, val repeatCount: Int) {
    val tick = ValueSignal<CountdownTimer>()
    var count = 0
        private set
    private var job: ThreadController.Job? = null

    fun start() {
        stop()
        job = ThreadAssert.controller.post(delayMs) {
            count++
            if (count < repeatCount) start()
            tick.dispatch(this)
        }
    }

    fun stop() {
        job?.cancelled = true
        job = null
    }
}

/** Repeats its action while running, waiting 1 s before the first run and twice as long before each next, up to a minute. */
class AutoRepeater(private val action: () -> Unit) {
    var counter = 0
        private set
    private var job: ThreadController.Job? = null

    fun setRunning(running: Boolean) {
        if (!running) {
            job?.cancelled = true
            job = null
            return
        }
        if (job != null) return
        job = ThreadAssert.controller.post(minOf(1000L shl minOf(counter, 6), 60_000L)) {
            job = null
            counter++
            action()
        }
    }
}
