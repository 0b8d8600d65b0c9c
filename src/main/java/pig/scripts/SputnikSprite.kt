/*
 * Sets up the sputnik's skeleton and lists its beep sounds; a launch is a deferred load followed
 * by a callback.
 */
package pig.scripts

import scene.LandscapeComponent
import scene.levels.VillageArena

/** The pig's sputnik: a small light that crosses the sky, beeping. */
class SputnikSprite(arena: VillageArena) : LandscapeComponent(arena) {
    init {
        name = "sputnik"
        folder = "pig"
        skinFolder = "pig"
        skeletons = arrayOf("sputnik.skel")
    }

    /** The launch: the sputnik loads, then [callback] sends it off. */
    fun prepareLaunch(callback: () -> Unit): () -> Unit = { load { callback() } }

    /**
     * Stops its animations and makes it visible again for the next crossing.
     */
    fun reset() {
        clearAllTracks()
        isVisible = true
    }

    companion object {
        /**
         * Sound asset names of the beeps.
         */
        val soundNames = listOf("village/sputnik_beep_1", "village/sputnik_beep_2")
    }
}
