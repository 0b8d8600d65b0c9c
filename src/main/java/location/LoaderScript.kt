/*
 * Bridges a loader's callback into the action queue. onStart runs the load, and the callback then
 * either finishes this step or starts the visitor's scene. onTick drives that scene until it ends,
 * and cancel passes on to it.
 */
package location

import action.Action
import landscape.SceneVisitor
import scene.levels.LoaderActor

/**
 * Runs a loader for the actor and goes on once it has loaded; an exclusive one stands the actor still meanwhile.
 * Given a visitor, it then plays the visitor's scene, and goes on once that has ended.
 */
class LoaderScript(private val loader: LoaderActor) : Action() {
    private var visitor: SceneVisitor? = null
    private var scene: Location? = null

    constructor(visitor: SceneVisitor) : this(LoaderActor()) {
        this.visitor = visitor
    }

    override fun onStart() {
        val actor = getTargetActor()
        // An exclusive loader stops the owner scene's Motion before loading starts.
        if (loader.isExclusive) owner.getGait().stop()
        loader.load(owner.getVillage(), actor.folder) {
            // finishOnLoad asks the owner scene to finish as soon as loading is done, whatever
            // happens to this step.
            if (loader.finishOnLoad) owner.finish()
            // Without a visitor, this step ends as soon as loading ends.
            visitor?.let { play(it.createScript()) } ?: finish()
        }
    }

    private fun play(next: Location) {
        scene = next
        next.start(owner)
    }

    override fun onTick(dt: Float) {
        // Ticks do nothing until the loaded scene exists.
        val next = scene ?: return
        next.tick(dt)
        if (next.isFinished) finish()
    }

    /**
     * The loaded scene is cancelled before this step.
     */
    override fun cancel() {
        scene?.cancel()
        super.cancel()
    }
}
