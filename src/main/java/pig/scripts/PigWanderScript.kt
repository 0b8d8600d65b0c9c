/*
 * Once a minute decides whether the idle pig starts something else: a football-watching spawn,
 * hiding at night, or a special scene, tried in that order.
 */
package pig.scripts

import kotlin.random.Random
import pigcore.PigBaseScript
import pigcore.PigPose
import pigcore.PigSpawnAction
import util.Clock

class PigWanderScript : PigBaseScript("pig_wander") {
    val pig: Pig
        get() = getComponent() as Pig

    init {
        setCancellable(false)
    }

    override fun doStep() {
        val now = Clock.now()
        // Weekends raise the football chance to about 10% from 1%; falling precipitation or winter
        // rule it out.
        val footballProbability = if (getLandscape().getContext().getCalendar().isWeekend()) 0.099999994f else 0.01f
        if (Random.nextFloat() < footballProbability && !getWorld().weather.precipitation.isFalling() && getSeasonId() != "winter") {
            val config = PigWatchingFootballScript.FootballPigSetup(pig)
            pig.reset()
            pig.setRoadSide(config.getSpawnSide())
            pig.setDirection(config.getSpawnDirection())
            pig.applyLayout()
            pig.setPose(PigPose.STAND)
            pig.setGait("slow")
            launch(PigSpawnAction(config))
            return
        }
        if (Random.nextFloat() < 0.03f && getWorld().isNight()) {
            launch(PigHideScript())
            return
        }
        if (Random.nextFloat() < 0.005f && getLandscape().getContext().getDayTime().isHourPassed(6)) {
            var hourMs = 60 * 60 * 1000L
            // The special scene also needs more than an hour (3,600,000 ms) since the pig's moment
            // time.
            var dt = now - pig.getMomentTime()
            if (dt > hourMs) {
                launch(PigSpecialScript())
                return
            }
        }
        // Reached only when nothing was launched.
        scheduleNext(1 * 60 * 1000L)
    }
}
