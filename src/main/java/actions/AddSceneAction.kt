/*
 * Finishes at once if the scene has already finished; otherwise it finishes when the scene's
 * whenDone fires.
 */
package actions

import action.Action
import script.Script

/** Holds its scene's queue while [scene], which runs on its own component, plays: it finishes when that ends. */
class AddSceneAction(private val scene: Script) : Action() {
    override fun onStart() {
        if (scene.isFinished) finish() else scene.whenDone { finish() }
    }
}
