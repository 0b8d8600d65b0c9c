/*
 * Base for grandma's bench scenes: setupScene seats her via setupBench, and startInteraction
 * queues the knit interaction's next round as an action.
 */
package grandma

import interaction.KnitInteraction
import location.Location

/** A scene of grandma's on her seat of the bench. */
abstract class GrandmaBenchScene(id: String) : Location(id) {
    fun getBenchActor() = getActor() as GrandmaActor

    override fun setupScene() = setupBench()

    /** Plays the interaction's next round. */
    fun startInteraction(interaction: KnitInteraction) = addAction(interaction.round())
}
