/*
 * Tracks every Play that runs, so dispose can cancel them; each Play adds itself on start and
 * removes itself in end, finished or cancelled.
 */
package location

import action.Action
import scene.levels.VillageArena

/** Plays a scene's moves on its actor's skeleton: it preloads them on start, and stops what still plays on dispose. */
class SpineController(private val arena: VillageArena) {
    private val playing = ArrayList<Play>()

    fun start() = arena.landscapeView.preloadAnimation("grandpa", "skates", "animation", 1f)

    /**
     * Loops over a copy, because a Play that ends while being cancelled removes itself from
     * playing.
     */
    fun dispose() = playing.toList().forEach { it.cancel() }

    /** Plays one move to its end. */
    class Play(private val controller: SpineController, private val animName: String) : Action() {
        override fun getName() = animName

        override fun onStart() {
            controller.playing.add(this)
            // The play finishes when the animation on track 0 completes.
            getTargetActor().playAnimation(0, animName, onComplete = { finish() })
        }

        override fun end(cancelled: Boolean) {
            controller.playing.remove(this)
            super.end(cancelled)
        }
    }
}
