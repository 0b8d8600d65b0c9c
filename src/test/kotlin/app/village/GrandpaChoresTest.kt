/*
 * Tests grandpa's prop scenes on a populated VillageArena by playing each one to its end and
 * reading what was printed. play() redirects System.out into a buffer while ticking at 30 frames a
 * second, and grandpaAnims() pulls grandpa's track-0 animations out of that text. The during hook
 * runs after every frame with the seconds played, so a test can inspect or nudge the world
 * mid-scene.
 */
package app.village

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import location.Location
import physics.PhysicsManager
import scene.levels.VillageArena
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Grandpa's chores with props and the weather: apple tree, kite, shaman, well and coffee. */
class GrandpaChoresTest {
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa

    /** Plays [scene] to its end (or [seconds]); returns what was printed: animations set on tracks, sounds. */
    private fun play(scene: Location, seconds: Float = 300f, during: (Float) -> Unit = {}): String {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // Autoflush makes each println reach the buffer at once, and the finally block restores
        // the real stdout even when the scene throws.
        System.setOut(PrintStream(out, true))
        try {
            grandpa.perform(scene)
            var t = 0f
            while (!scene.isFinished && t < seconds) {
                arena.tick(1f / 30f)
                t += 1f / 30f
                // Ticks that a test makes inside during are not added to t.
                during(t)
            }
        } finally {
            System.setOut(stdout)
        }
        return out.toString()
    }

    /**
     * Keeps only the lines for grandpa's track 0, strips the " (loop)" suffix and drops idle/0, so
     * only the scene's own animations remain, in order.
     */
    private fun String.grandpaAnims() = lines().filter { it.startsWith("grandpa track 0: ") }.map { it.removePrefix("grandpa track 0: ").removeSuffix(" (loop)") }.filter { it != "idle/0" }

    @Test
    fun `the apple tree is kicked, shaken and harvested by season`() {
        val summerAnims = play(GrandpaAppleTreeScene(), 60f).grandpaAnims()
        // In the default season the harvest ends with collection, followed by juggling or eating.
        assertEquals("apple/collection", summerAnims[summerAnims.size - 2])
        assertTrue(summerAnims.last() in listOf("apple/juggle apples", "apple/eat"))

        arena.context.season = "winter"
        val winterAnims = play(GrandpaAppleTreeScene(), 60f).grandpaAnims()
        assertEquals("tree/shake_winter_tree_mega", winterAnims.last())
        assertTrue("tree/kick_winter_tree" in winterAnims)
        // Winter leaves the tree's apple_1 slot fully transparent.
        assertEquals(0f, arena.appleTree.spine.skeleton.slot("apple_1").alpha)

        arena.context.season = "spring"
        val springAnims = play(GrandpaAppleTreeScene(), 60f).grandpaAnims()
        // In spring he only kicks the tree and looks up at the sky.
        assertTrue(springAnims.all { it == "tree/kick_tree" || it == "reaction/look_in_the_sky" }, "$springAnims")
    }

    @Test
    fun `the kite unrolls, flies on the wind, and after 18 o'clock is rolled up and carried home`() {
        arena.context.wind = 3f
        val kite = GrandpaKiteScene()
        val world = PhysicsManager.getEngine().getWorld()
        var flewAt = -1f
        val torques = ArrayList<Float>()
        // Flight is the first frame in which every rope joint (a joint with positive length) is
        // fully unrolled and the world's wind for the scene's handle is the pair (150, 0).
        play(kite) { t ->
            if (flewAt < 0f && world.joints.values.filter { it.length > 0f }.let { ropes -> ropes.isNotEmpty() && ropes.all { it.lengthFactor == 1f } } && world.wind[world.scene.getHandle()] == 150f to 0f) {
                flewAt = t
                val kiteActor = grandpa.children.filterIsInstance<yo.lib.mp.gl.landscape.actor.LandscapeActor>().first { it.content is rs.lib.mp.pixi.Convex }
                for (rotation in listOf(0.5f, -0.5f)) {
                    kiteActor.rotation = rotation
                    arena.tick(1f / 30f)
                    // Tilts the kite each way for one tick and reads the torque on the body of
                    // mass 3; the two torques must be equal and opposite.
                    torques.add(world.bodies.values.first { it.mass == 3f }.torque)
                }
                // Setting the hour to 19, past 18, makes him roll the kite up and go home.
                arena.context.hour = 19f
            }
        }
        assertEquals(96.4f, torques[0], 0.1f)
        assertEquals(-96.4f, torques[1], 0.1f)
        assertTrue(flewAt in 5f..40f, "flew at $flewAt")
        assertTrue(kite.isFinished)
        assertTrue(world.joints.isEmpty())
        // He must stand exactly on the home node's position, its x matching his world x and its y
        // his world z.
        assertEquals(Location.HOME_NODE, scene.levels.PathGraph.nodes.indexOfFirst { it.getPosition().x == grandpa.worldX && it.getPosition().y == grandpa.worldZ })
    }

    @Test
    fun `the shaman dances with the buben, drums on its sound events, and walks home with it put away`() {
        val shaman = GrandpaShamanScene()
        var drummed = false
        val out = play(shaman) {
            val entry = grandpa.getTrack(0)
            if (!drummed && entry?.getAnimationName() == "schaman/dance") {
                drummed = true
                assertTrue(grandpa.isChildAttached(grandpa.attachments["buben"]!!.actor!!))
                // The sound event fires once, on the first frame of the dance, while the buben is
                // attached to him.
                entry.fireEvent("snd")
            }
        }
        assertTrue(shaman.isFinished)
        assertTrue("sound: village/shaman.ogg" in out)
        val anims = out.grandpaAnims()
        assertTrue(anims.indexOf("schaman/finish") > anims.indexOf("schaman/dance"))
        // The buben's track-2 animation must be printed after his finish animation, and the
        // attachment must be gone at the end.
        assertTrue(out.indexOf("buben track 2: animation") > out.indexOf("grandpa track 0: schaman/finish"))
        assertNull(grandpa.attachments["buben"])
    }

    @Test
    fun `at the well he comes out, takes water with the handle in step, and walks home with full buckets`() {
        val well = GrandpaWellScript()
        var handleInStep = true
        val out = play(well) {
            val mine = grandpa.spine.state.getCurrent(0)
            val wheel = arena.well().spine.state.getCurrent(0)
            if (mine?.getAnimationName() == "well/take_water2" && wheel?.getAnimationName() == "animation2") {
                // While both play their take-water animations, the wheel's track time must equal
                // his on every frame.
                handleInStep = handleInStep && wheel.trackTime == mine.trackTime
            }
        }
        assertTrue(well.isFinished)
        assertTrue(handleInStep)
        assertEquals(listOf("well/home_out", "well/take_water2", "well/walk_full_bucket", "well/home_in_45"), out.grandpaAnims().filter { it.startsWith("well/") })
        assertTrue("sound: well_bucket_1.ogg (volume 0.1)" in out)
        assertTrue("well track 1: open_home_in_well" in out)
        // The walk set gives nothing at angle 90, the empty-bucket walk at 180 and the full-bucket
        // walk at 0.
        assertEquals(listOf(null, "well/walk_empty_bucket", "well/walk_full_bucket"), listOf(90, 180, 0).map { GrandpaWellScript.WellWalkAnimations().getWalkAnimation(it) })
    }

    @Test
    fun `coffee plays weighted idles for half a minute`() {
        val coffee = GrandpaCoffeeScript()
        val anims = play(coffee).grandpaAnims()
        assertTrue(coffee.isFinished)
        // The scene must last 30 to 32 s, and the sniff idle must not outnumber the plain idle.
        assertTrue(coffee.elapsedTime in 30f..32f)
        assertTrue(anims.all { it.startsWith("coffee/") })
        assertFalse(anims.count { it == "coffee/idle_sniff" } > anims.count { it == "coffee/idle" })
    }
}
