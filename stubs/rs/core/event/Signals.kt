// Stand-in for the engine's signals (rs.core.event): listeners are called in the order they were added.
package rs.core.event

abstract class EventListener<T> {
    abstract fun onEvent(value: T)
}

abstract class SimpleEventListener {
    abstract fun onEvent()
}

open class Signal {
    private val listeners = ArrayList<Any>()

    fun add(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: () -> Unit) {
        listeners.remove(listener)
    }

    fun addListener(listener: SimpleEventListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: SimpleEventListener) {
        listeners.remove(listener)
    }

    fun removeAll() = listeners.clear()

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: Any? = null) {
        for (listener in listeners.toList()) {
            if (listener is SimpleEventListener) listener.onEvent() else (listener as () -> Unit)()
        }
    }
}

open class ValueSignal<T> {
    private val listeners = ArrayList<Any>()

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun addListener(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun removeListener(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    fun removeAll() = listeners.clear()

    @Suppress("UNCHECKED_CAST")
    fun dispatch(value: T) {
        for (listener in listeners.toList()) {
            if (listener is EventListener<*>) (listener as EventListener<T>).onEvent(value) else (listener as (T) -> Unit)(value)
        }
    }
}

/** A value that tells its listeners when it changes. */
class ValueEvent<T>(initial: T) : ValueSignal<T>() {
    var value: T = initial
        set(v) {
            if (field == v) return
            field = v
            dispatch(v)
        }

    fun get() = value
}
