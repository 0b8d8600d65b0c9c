/*
 * Runs a prepared list of actions as one scene named after the man.
 */
package people

import action.Action
import location.Location

/** A man's script of planned actions, run in order; it ends after the last. */
class RunScriptAction(man: ManActor, private val actions: List<Action>) : Location("${man.name}_plan") {
    override fun doStart() {
        actions.forEach { addAction(it) }
        // finish comes only after all the actions are queued, and the scene ends once they have
        // run.
        finish()
    }
}
