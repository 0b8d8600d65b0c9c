/*
 * Gives a scene's end two views: isDone is derived from cancelled, while isCancelled stands on its
 * own.
 */
package scene

/** What a scene's listeners hear when it ends. */
interface SceneEvent {
    val cancelled: Boolean

    /** Ended as it should, not cut short. */
    val isDone: Boolean
        get() = !cancelled

    /** Cut short (the step's own flag). */
    val isCancelled: Boolean
}
