/*
 * Grandma's creature. init sets her name, folders, skeleton and scale; the methods start her walk,
 * hold her knitting interaction, and hand her day, milking and knitting scripts to perform or
 * beginDay. cancelActions clears both the held interaction and every animation track.
 */
package grandma

import scene.Arena
import village.Creature

class GrandmaActor(arena: Arena) : Creature(arena) {
    init {
        name = "grandma"
        folder = "grandma"
        skinFolder = "grandma"
        skeletons = arrayOf("grandma.skel")
        scale = 0.78124994f
    }

    /** She walks on the spot of her walk gait, until stopWalk. */
    fun startWalk() {
        gaitName = "walk"
        // The walk loops on track 0 until stopWalk sets her standing.
        playAnimation(0, "walk/default", loop = true)
    }

    fun stopWalk() = setStand()

    /**
     * Plays the given animation once on track 0.
     */
    fun playOnTrack(name: String) = playAnimation(0, name)

    private var interaction: interaction.KnitInteraction? = null

    fun setInteraction(value: interaction.KnitInteraction) {
        interaction = value
    }

    fun getInteraction() = interaction

    /** Drops what she was doing with others: her interaction and her animations. */
    fun cancelActions() {
        interaction = null
        clearAllTracks()
    }

    /** Her day: her timed script, its timer armed. */
    fun startDay() = beginDay { GrandmaTimedScript().also { it.restartTimer() } }

    /** She milks the cow on the meadow. */
    fun milk() = perform(grandmother.GrandmaMilkScript())

    /** She knits on her seat of the bench and the cat plays with her clew; with flag bit 0 she comes onto the stage first. */
    fun playClew(flags: UInt) {
        // Only bit 0 is read. For example, flags 3u enters the stage, while 2u does not.
        if (flags and 1u != 0u) enterStage()
        perform(app.village.GrandmaKnitScene())
    }
}
