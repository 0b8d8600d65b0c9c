/*
 * Calls endScene, then finishes itself within the same start.
 */
package actions

import script.Script

/** Ends the scene it is queued in, once the steps before it have run. */
class FinishAction : Script() {
    override fun onStart() {
        endScene()
        finish()
    }
}
