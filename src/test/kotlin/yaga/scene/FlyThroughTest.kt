/*
 * Checks the sky fly-throughs of the witch and of Baba Yaga, and the witch's loop that schedules
 * them, on one populated arena per test. The fly helper loads the actor and runs a scene, samples
 * its track-0 animation every half second, and asserts three things: the scene finished, the actor
 * ended on the far side of x = 0 at least as far out as it started, and its depth lies within
 * 1221..3000. The last test fixes the random source and the hour to check how long the loop waits
 * and that it ends after a cancel.
 */
package yaga.scene

import chance.WeightedRandom
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import scene.levels.VillageArena
import script.SceneActions
import kotlin.random.Random

/** The witch's and Baba Yaga's fly-throughs and their fly loop, on the village's actors and clock. */
class FlyThroughTest {
    private val arena = VillageArena().also { it.populate() }

    /**
     * seconds * 30 is truncated to a whole number of ticks, so 0.5 s gives 15 ticks of 1/30 s.
     */
    private fun tick(seconds: Float) = repeat((seconds * 30).toInt()) { arena.tick(1f / 30f) }

    /** Flies [scene] on [actor]; returns the frames shown, and checks the actor crossed the sky. */
    private fun fly(actor: FlyThroughActorBase, scene: SceneActions): Set<String> {
        val frames = LinkedHashSet<String>()
        actor.load { actor.runScript(scene) }
        val startX = actor.worldX
        var t = 0f
        while (!scene.isFinished && t < 60f) {
            frames.add(actor.trackAnimNames[0])
            tick(0.5f)
            t += 0.5f
        }
        assertTrue(scene.isFinished)
        // A negative product means the start and end x have opposite signs, so the actor crossed x
        // = 0. For example, a start of -900 and an end of 1000 give -900000, and 1000 >= 900.
        assertTrue(startX * actor.worldX < 0f && Math.abs(actor.worldX) >= Math.abs(startX))
        assertTrue(actor.worldZ in 1221f..3000f)
        return frames
    }

    @Test
    fun `the witch flies across the sky on her broom, then waits for her next flight`() {
        val frames = fly(arena.witch, WitchFlyThrough())
        assertTrue(frames.all { it in listOf("witch/fly_1", "witch/fly_2", "witch/fly_3") })
        // After the flight the witch is expected to be running some non-scene script, which is the
        // wait before her next flight.
        assertTrue(arena.witch.runningScript != null && arena.witch.runningScript !is SceneActions)
    }

    @Test
    fun `Baba Yaga flies across the sky in her mortar`() {
        val frames = fly(arena.babaYaga, YagaFlyThrough())
        assertTrue(frames.all { it in YagaActor.flyNames })
    }

    @Test
    fun `the fly rate is 1 around sunset, 0_01 in the night and 0_1 when boosted`() {
        val witch = arena.witch
        arena.context.hour = 18f
        arena.context.updateSun()
        assertEquals(1f, witch.flyRate())
        arena.context.hour = 0f
        arena.context.updateSun()
        assertEquals(0.01f, witch.flyRate())
        witch.boosted = true
        assertEquals(0.1f, witch.flyRate())
    }

    @Test
    fun `at night the loop waits 2 to 10 minutes and flies when the chance falls, and a cancelled wait ends the loop`() {
        // With nextBits returning 0, every Kotlin Random draw gives its lowest value, so each
        // chance in WeightedRandom falls the same way on every run.
        WeightedRandom.random = object : Random() {
            override fun nextBits(bitCount: Int) = 0
        }
        arena.context.hour = 0f
        arena.context.updateSun()
        val witch = arena.witch
        witch.load { witch.restartFly() }
        val wait = witch.runningScript!!
        // 119 s keeps the same wait running, and 2 s more brings the flight. With draws at their
        // lowest, the wait is expected to last 2 minutes, the low end of its range.
        tick(119f)
        assertEquals(wait, witch.runningScript)
        tick(2f)
        assertTrue(witch.runningScript is WitchFlyThrough)
        tick(60f)
        val next = witch.runningScript!!
        assertTrue(next !is SceneActions)
        next.cancel()
        // 15 minutes is longer than the longest wait of 10 minutes, so a loop that went on would
        // have started another script by now.
        tick(15 * 60f)
        assertNull(witch.runningScript)
    }
}
