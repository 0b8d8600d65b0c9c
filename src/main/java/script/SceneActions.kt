package script

import rs.core.mpLog

/** The scenes playing in the village and what they announce. */
class SceneActions {
    private val scenes = ArrayList<Any>()

    fun add(scene: Any) {
        if (scene !in scenes) scenes.add(scene)
    }

    /** Announces an event to every scene that listens for the actors' events. */
    fun play(event: Any) {
        mpLog("scene event: " + ((event as? ActorDescriptor.ActorDescriptorBuilder)?.type ?: event))
        scenes.filterIsInstance<ActorDescriptor.Listener>().forEach { it.onEvent(event) }
    }
}
