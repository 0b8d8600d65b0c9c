package scene

/** What a scene's listeners hear when it ends. */
interface SceneEvent {
    val cancelled: Boolean
}
