/*
 * Plays a randomly chosen tractor ski sound animation on each step, at the volume last set through
 * setVolume.
 */
package pig.scripts

import actions.SpineAnimation
import kotlin.random.Random
import naming.NameSeries
import pigcore.PigBaseScript

class PigTractorSkiScript : PigBaseScript("ScriptPigTractorSki") {
    private var volume = 1.0f

    override fun doStep() {
        var action = SpineAnimation(skiSounds.random(Random))
        // A volume change reaches only animations added after it.
        action.setPlaybackVolume(volume)
        add(action)
    }

    fun setVolume(value: Float) {
        volume = value
    }

    companion object {
        private val skiSounds = NameSeries.numbered("ski_tractor/", 4, 1)
    }
}
