/*
 * Checks grandpa's mushroom-picking scene by handing it to grandpa in a freshly populated village
 * and stepping the arena clock thirty times a second, while recording each change of the animation
 * on track 0. Every test goes through play, which may first place him at a given x, and then
 * through playOn, which may be called again to continue the same scene. One test plays the scene
 * to its end and checks the order of animations and his state at home. One starts him at x 90 and
 * follows his turn and his return from off the view. One narrows the z range so that he has no way
 * out, and checks the printed report and the exception.
 */
package app.village

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import kotlin.math.abs
import scene.levels.PathGraph
import scene.levels.VillageArena

/** Grandpa's mushroom picking, performed by grandpa in the village and played on by its clock. */
class GrandpaMushroomsTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own populated arena.
     * populate has to run before grandpa is read on the next line.
     */
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa

    /** Performs [scene] with grandpa at his door's x [startX], playing on until it ends or [until] holds. */
    private fun play(scene: GrandpaMushrooms, startX: Float? = null, seconds: Float = 900f, until: () -> Boolean = { false }): List<String> {
        // When startX is null his position is left as populate set it.
        startX?.let { grandpa.worldX = it }
        grandpa.perform(scene)
        return playOn(scene, seconds, until)
    }

    /** Plays on until [scene] ends, [seconds] pass or [until] holds; returns the animations of track 0, in order. */
    private fun playOn(scene: GrandpaMushrooms, seconds: Float, until: () -> Boolean = { false }): List<String> {
        val played = ArrayList<String>()
        var t = 0f
        while (!scene.isFinished && t < seconds && !until()) {
            // A name is added only when it differs from the last one recorded, so a held loop
            // counts once. An animation that comes back counts again: walk, pluck, walk gives
            // three entries. The name is read before each tick, so whatever is playing after the
            // final tick is never recorded.
            grandpa.trackAnimNames[0].let { if (it != played.lastOrNull()) played.add(it) }
            // The step is a fixed 1/30 s, and t sums those steps in float, so the seconds limit is
            // only approximate.
            arena.tick(1f / 30f)
            t += 1f / 30f
        }
        return played
    }

    @Test
    fun `he comes out, steps about picking, kicking and looking, and after three minutes goes home`() {
        val scene = GrandpaMushrooms()
        val played = play(scene)
        assertTrue(scene.isFinished)
        assertTrue(scene.elapsedTime > 180f)
        assertEquals("mushrooms/home_out", played.first { it.startsWith("mushrooms/") })
        // Because of the de-duplication, more than five walk entries means he went back to walking
        // at least six separate times.
        assertTrue(played.count { it == "mushrooms/walk" } > 5, "$played")
        assertTrue(played.any { it.startsWith("mushrooms/pluck") || it.startsWith("mushrooms/kick_") || it == "mushrooms/it_seemed" })
        assertEquals("mushrooms/home_in", played.last())
        // Both positions are compared by their printed form, not by equality of their types.
        assertEquals(PathGraph.getNode(2).getPosition().toString(), grandpa.worldPositionXZ.toString())
        assertTrue(grandpa.spine.skeleton.slot("mushroom").attachment.isNullOrEmpty())
        assertEquals(null, grandpa.homeAnimations)
    }

    @Test
    fun `at the border he turns back, walks off the view's left and comes back in from there`() {
        val scene = GrandpaMushrooms()
        // This play stops on the first tick on which his x is no longer 90, that is, as soon as he
        // moves. The extra half second then lets him settle into his turn.
        play(scene, 90f) { grandpa.worldX != 90f }
        playOn(scene, 0.5f)
        // Direction 1 goes with his x falling below 90 here, and direction 2 goes with it rising
        // after he comes back in.
        assertTrue(grandpa.worldX < 90f && grandpa.direction == 1, "${grandpa.worldPositionXZ} facing ${grandpa.direction}")
        var lastX = grandpa.worldX
        var spawnX = Float.NaN
        playOn(scene, 120f) {
            // A change of more than 30 units between two ticks is taken as the respawn, not a
            // step. The x he lands on is kept, and returning true then stops playOn.
            if (abs(grandpa.worldX - lastX) > 30f) spawnX = grandpa.worldX
            lastX = grandpa.worldX
            !spawnX.isNaN()
        }
        // Exact float equality: he must appear precisely at offViewportWorldX(1).
        assertEquals(grandpa.offViewportWorldX(1), spawnX)
        assertTrue(spawnX < grandpa.viewportSideWorldX(1) && grandpa.direction == 2)
        // The condition ends the loop on the first tick his x reaches spawnX + 200, so the exact
        // check below fails if one tick carries him past that point.
        playOn(scene, 3f) { grandpa.worldX >= spawnX + 200f }
        assertEquals(spawnX + 200f, grandpa.worldX)
    }

    @Test
    fun `a hard impact with no way out reports his place and angle and throws`() {
        // The report below expects z 200, which is midway between these bounds of 150 and 250.
        arena.bounds().bottomZ().value = 150f
        arena.bounds().topZ().value = 250f
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush sends the reporter's printed lines straight into the buffer. The finally block
        // puts System.out back even when the assertion fails, so other tests do not print into
        // this buffer.
        System.setOut(PrintStream(out, true))
        val e = try {
            // assertThrows returns the exception it caught, which gives e. The 10 s limit stops
            // the play if nothing is thrown, and assertThrows then fails.
            assertThrows<IllegalStateException> { play(GrandpaMushrooms(), 132.5f, seconds = 10f) }
        } finally {
            System.setOut(stdout)
        }
        assertEquals("Border hard impact. No way out found.", e.message)
        assertTrue("ErrorReporter: pos=(132.5, 200.0)" in out.toString() && "ErrorReporter: currentAngle=0" in out.toString(), out.toString())
    }
}
