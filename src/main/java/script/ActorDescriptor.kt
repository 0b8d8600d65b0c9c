package script

/** An actor's event hub: scenes listen to what happens to the actor and tell of it. */
class ActorDescriptor {
    interface Listener {
        fun onEvent(e: Any?)
    }

    /** An event about an actor: its type, its source and a value. */
    class ActorDescriptorBuilder(val type: String, val source: Any?, val value: Int)

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        if (listener !in listeners) listeners.add(listener)
    }

    fun register(listener: Listener) = addListener(listener)

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun dispatch(e: Any?) = listeners.toList().forEach { it.onEvent(e) }
}
