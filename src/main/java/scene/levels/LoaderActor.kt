/*
 * Keeps two flags a scene sets (exclusive and finish on load) and one it reads (loaded); load asks
 * the arena's landscape view to preload a folder's animation and then calls back.
 */
package scene.levels

/** Loads what comes next: its actor's animations, ahead of their use; exclusive, nothing else plays meanwhile. */
class LoaderActor {
    var isExclusive = false
        private set
    var isLoaded = false
        private set

    fun setExclusive(value: Boolean) {
        isExclusive = value
    }

    /** Once loaded, it ends the scene it runs in (after what that scene has queued). */
    var finishOnLoad = false
        private set

    fun setFinishOnLoad(value: Boolean) {
        finishOnLoad = value
    }

    fun load(arena: VillageArena, folder: String, callback: () -> Unit) {
        // The folder is passed as both the first and second argument; isLoaded is set and the
        // callback runs as soon as preloadAnimation returns.
        arena.landscapeView.preloadAnimation(folder, folder, "animation", 1f)
        isLoaded = true
        callback()
    }
}
