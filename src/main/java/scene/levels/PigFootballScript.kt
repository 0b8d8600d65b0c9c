/*
 * Places the pig by the setup's side, direction and x, optionally brings it on stage, then queues
 * the setup's watching script with the same flags. applyLayout runs right after setRoadSide, so
 * the layout is applied for the new side before the facing and x are set.
 */
package scene.levels

import location.Location
import pig.scripts.PigWatchingFootballScript

/**
 * The debug table's football for the pig: the pig is placed where [setup] says, by its side of the road, and watches
 * the match. Bit 0 of the flags: it comes on the stage, already sitting at the match.
 */
class PigFootballScript(
    private val levelActions: LevelActions,
    private val setup: PigWatchingFootballScript.FootballPigSetup,
    flags: UInt,
) : Location("pig_football") {
    init {
        setFlags(flags)
    }

    override fun doStart() {
        val pig = levelActions.pig
        pig.setRoadSide(setup.getSpawnSide())
        pig.applyLayout()
        pig.direction = setup.getSpawnDirection()
        pig.worldX = setup.getSpawnX()
        if (flags and 1u != 0u) pig.enterStage()
        // The cast throws if the setup builds any other kind of script; the flags are passed on
        // converted to Int.
        val match = setup.createScript() as PigWatchingFootballScript
        match.setStartFlags(flags.toInt())
        addAction(match)
    }
}
