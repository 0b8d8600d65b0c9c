/*
 * Tests visitor scenes on a populated VillageArena by ticking it frame by frame through playOut,
 * which stops at the scene's end or at a 120 s cap and then asserts that the scene finished.
 */
package aliens

import app.village.PullUpsScreen
import location.Location
import newyear.MorozWalkScript
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import pig.scripts.PigTractorSkiScript
import scene.levels.PathGraph
import scene.levels.VillageArena
import tractors.TractorDriveScript

/** The village's visitors and its gymnastics, played on by the village's clock. */
class VisitorsTest {
    private val arena = VillageArena().also { it.populate() }

    /** Ticks the village until [scene] ends, at most 120 s; [during] looks on each frame. */
    private fun playOut(scene: Location, during: () -> Unit = {}) {
        var t = 0f
        // At 30 frames a second, the cap comes to 3600 frames.
        while (!scene.isFinished && t < 120f) {
            arena.tick(1f / 30f)
            during()
            t += 1f / 30f
        }
        assertTrue(scene.isFinished)
    }

    @Test
    fun `the tractor drives across and leaves, and in mode 4 the pig skis behind it on the rope and lets go at the end`() {
        val tractor = arena.tractor
        val pig = arena.pig
        // Each mode gets a new drive, and start is read on every pass, so the mirrored end x is
        // checked against that pass's own start.
        for (mode in listOf(0, 4)) {
            val drive = TractorDriveScript()
            drive.setFlags(1u)
            drive.setMode(mode)
            tractor.load { tractor.runScript(drive) }
            val start = tractor.worldX
            var skiing = 0
            playOut(drive) {
                // While the pig skis, it must sit exactly a rope's length behind the tractor,
                // where behind means opposite the tractor's direction sign.
                if (pig.script is PigTractorSkiScript) {
                    skiing++
                    assertEquals(tractor.worldX - tractor.directionSign * TractorDriveScript.ROPE, pig.worldX)
                }
            }
            assertEquals(-start, tractor.worldX)
            assertFalse(tractor.isVisible)
            // More than 100 skiing frames, about 3.3 s, count as skiing; mode 0 must stay at 100
            // or fewer.
            assertEquals(mode == 4, skiing > 100)
            assertNull(pig.script)
        }
    }

    @Test
    fun `the playground's occupant is whoever hangs on the apple tree`() {
        val grandpa = arena.grandpa
        assertNull(arena.gymnastics.occupant())
        val pullUps = PullUpsScreen()
        grandpa.perform(pullUps)
        var hung = false
        // The occupant is sampled every frame, because it must be grandpa at some point and nobody
        // once the scene has ended.
        playOut(pullUps) { hung = hung || arena.gymnastics.occupant() === grandpa }
        assertTrue(hung)
        assertNull(arena.gymnastics.occupant())
    }

    @Test
    fun `Grandfather Frost comes in at one edge, greets the house from the middle and leaves at the other`() {
        val moroz = arena.moroz
        val walk = MorozWalkScript()
        walk.setEntering(true)
        walk.setFlags(1u)
        moroz.load { moroz.runScript(walk) }
        val start = moroz.worldX
        // He must start exactly at one edge, of either sign, and finish at the mirrored x.
        assertEquals(PathGraph.EDGE_X, Math.abs(start))
        var greeted = false
        // A greeting counts only while track 0 plays greet within 1 unit of x = 0.
        playOut(walk) { greeted = greeted || (moroz.trackAnimNames[0] == "greet" && Math.abs(moroz.worldX) < 1f) }
        assertTrue(greeted)
        assertEquals(-start, moroz.worldX)
        assertFalse(moroz.isVisible)
    }
}
