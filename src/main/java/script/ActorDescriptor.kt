/*
 * Keeps a list of listeners, each optionally limited to a set of event types, together with a set
 * of state names. dispatch stores the names of StateEvents in the state set, then passes
 * ActorDescriptorBuilder events to listeners that have no type filter or whose filter contains the
 * event's type. Any other event is dropped.
 */
package script

/** An actor's event hub: scenes listen to what happens to the actor and tell of it. */
class ActorDescriptor {
    interface OnEvent<T> {
        fun onEvent(event: T)
    }

    interface Listener : OnEvent<Any?>

    /** An event about an actor: its type, its source and a value. */
    class ActorDescriptorBuilder(val type: String, val source: Any?, val value: Int) {
        /**
         * Maps enabled to a value of 1 and disabled to 0.
         */
        constructor(type: String, source: Any?, enabled: Boolean) : this(type, source, if (enabled) 1 else 0)

        fun getSender() = source

        fun getScript() = source as? location.Location
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        // A listener is kept only once; adding it again through register, add or the typed
        // addListener does not duplicate it.
        if (listener !in listeners) listeners.add(listener)
    }

    fun register(listener: Listener) = addListener(listener)

    fun add(listener: Listener) = addListener(listener)

    fun play(e: Any?) = dispatch(e)

    fun removeListener(listener: OnEvent<*>) {
        listeners.remove(listener)
    }

    /** Tells an actor event to every listener, or to those listening to its type; a state event only sets the actor's state. */
    fun dispatch(e: Any?) {
        // A StateEvent is not an ActorDescriptorBuilder, so once its name is stored the next line
        // returns and no listener hears it.
        if (e is SceneActions.StateEvent) states.add(e.name)
        val type = (e as? ActorDescriptorBuilder ?: return).type
        // Works on a copy of the list, so a listener may remove itself or others during dispatch
        // without breaking the loop.
        listeners.toList().forEach { if (types[it].let { t -> t == null || type in t }) it.onEvent(e) }
    }

    private val types = HashMap<Listener, MutableSet<String>>()
    private val states = HashSet<String>()

    fun addListener(type: String, listener: Listener) {
        // Types accumulate: a listener registered for a and then for b hears both.
        types.getOrPut(listener) { HashSet() }.add(type)
        addListener(listener)
    }

    fun hasState(name: String) = name in states

    fun removeState(name: String) {
        states.remove(name)
    }
}
