package script

/** An actor's event hub: scenes listen to what happens to the actor and tell of it. */
class ActorDescriptor {
    interface OnEvent<T> {
        fun onEvent(event: T)
    }

    interface Listener : OnEvent<Any?>

    /** An event about an actor: its type, its source and a value. */
    class ActorDescriptorBuilder(val type: String, val source: Any?, val value: Int) {
        constructor(type: String, source: Any?, enabled: Boolean) : this(type, source, if (enabled) 1 else 0)
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun register(listener: Listener) = addListener(listener)

    fun removeListener(listener: OnEvent<*>) {
        listeners.remove(listener)
    }

    fun dispatch(e: Any?) = listeners.toList().forEach { it.onEvent(e) }
}
