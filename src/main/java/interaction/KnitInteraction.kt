/*
 * Runs grandma's knitting with the cat as a phase machine. Each round() makes an action that, on
 * start, puts the cat beside grandma, plays the current phase on both and advances the phase; the
 * action finishes when grandma's animation completes. Construction already gives grandma the clew
 * item.
 */
package interaction

import action.Action
import cat.CatActor
import village.Creature

/**
 * Grandma knits on the bench and the cat plays with her clew: it starts, plays three rounds and finishes. Grandma
 * holds the clew from the start; each round plays the phase on both and moves it on.
 */
class KnitInteraction(private val grandma: Creature, private val cat: CatActor) {
    enum class Phase { START, PLAY, FINISH }

    private var phase = Phase.START
    private var plays = 0

    init {
        grandma.addItem(ITEM)
    }

    fun getPhase() = phase

    fun getItemId() = ITEM

    /** One round of the current phase: grandma's part on her track 0, the cat's beside her; then the next phase. */
    fun round(): Action = object : Action() {
        override fun getName() = "knit_${phase.name.lowercase()}"

        override fun onStart() {
            // The name is taken before the phase advances, so both animations use this round's
            // phase.
            val name = phase.name.lowercase()
            cat.enterStage()
            // The cat sits 50 ahead of grandma in her facing, one further in z.
            cat.worldX = grandma.worldX + 50f * grandma.directionSign
            cat.worldZ = grandma.worldZ + 1f
            cat.playAnimation(0, "clew/$name")
            grandma.playAnimation(0, "bench/knitting/cat_$name", onComplete = { finish() })
            // Rounds go START, then PLAY with plays 1, 2, 3; at 3, 3 < 3 is false, so the phase
            // becomes FINISH. Later rounds stay on FINISH.
            phase = when {
                phase == Phase.START -> Phase.PLAY
                ++plays < PLAYS -> Phase.PLAY
                else -> Phase.FINISH
            }
        }
    }

    companion object {
        const val ITEM = "clew"
        private const val PLAYS = 3
    }
}
