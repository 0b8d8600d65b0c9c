package location

import action.Action
import scene.levels.LoaderActor

/** Runs a loader for the actor and goes on once it has loaded; an exclusive one stands the actor still meanwhile. */
class LoaderScript(private val loader: LoaderActor) : Action() {
    override fun onStart() {
        val actor = getTargetActor()
        if (loader.isExclusive) owner.getGait().stop()
        loader.load(owner.getVillage(), actor.folder) { finish() }
    }
}
