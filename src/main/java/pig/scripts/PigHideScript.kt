/*
 * Plays the hiding animation once, then checks every minute whether it is still night.
 */
package pig.scripts

import pigcore.PigBaseScript

/** At night the pig hides in the hay and sleeps there until the night is over. */
class PigHideScript : PigBaseScript("pig_hide") {
    override fun doStart() {
        playAnimation("hide/start")
    }

    override fun doStep() {
        if (getWorld().isNight()) {
            playAnimation("hide/idle")
            // A wait of 60 000 ms, so the pig may stay hidden for up to a minute after the night
            // ends.
            scheduleNext(60 * 1000L)
        } else {
            playAnimation("hide/end")
            finish()
        }
    }
}
