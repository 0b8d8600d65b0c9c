/*
 * Checks the rules inside grandpa's winter scenes and grandma's knitting, in a village whose
 * season is set to winter before populate. speedAt sets an animation on track 0 to a chosen track
 * time and reads his walk speed, so speed can be checked frame by frame without ticking. Other
 * tests tick the arena for seconds at a time. They count animation entries, record per-tick
 * movement, or expect an IllegalStateException from an event, a request or a tick.
 */
package app.village

import lanes.Lane
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rs.lib.mp.spine.SpineTrackEntry
import scene.levels.VillageArena
import script.ActorDescriptor.ActorDescriptorBuilder

/** The rules of the winter scenes and the knitting: speeds, turns, odds and checks. */
class WinterRulesTest {
    /**
     * The season is set before populate, so populate sees winter.
     */
    private val arena = VillageArena().also {
        it.context.season = "winter"
        it.populate()
    }
    private val grandpa = arena.grandpa
    private val grandma = arena.grandma

    /**
     * The tick count is truncated: 0.1 s gives 3 ticks and 5 s gives 150, and any fraction of a
     * tick is dropped.
     */
    private fun tick(seconds: Float) = repeat((seconds * 30).toInt()) { arena.tick(1f / 30f) }

    private fun speedAt(name: String, time: Float): Float {
        // playAnimation returns the new track entry. Setting its trackTime puts the animation at
        // that frame before the speed is read.
        grandpa.playAnimation(0, name).trackTime = time
        return grandpa.getWalkSpeed()
    }

    @Test
    fun `ski pushes only inside the push windows, slower on the walk while the road is unsafe`() {
        grandpa.perform(GrandpaSkiScript())
        // Frame 5 of push2 is inside a push window and gives 6, while frame 20 is outside it and
        // gives 0.
        assertEquals(6f, speedAt("ski/push2", 5 / 30f))
        assertEquals(0f, speedAt("ski/push2", 20 / 30f))
        assertEquals(4f, speedAt("ski/walk2", 10 / 30f))
        assertEquals(2f, speedAt("ski/walk", 15 / 30f))
        // After beware_road, the same frame of ski/walk gives 1 instead of 2.
        arena.events.dispatch(ActorDescriptorBuilder("beware_road", null, 0))
        assertEquals(1f, speedAt("ski/walk", 15 / 30f))
        // The event leaves the animation that speedAt set on track 0 in place.
        assertEquals("ski/walk", grandpa.trackAnimNames[0])
        assertThrows(IllegalStateException::class.java) { arena.events.dispatch(ActorDescriptorBuilder("disappear", null, 0)) }
    }

    @Test
    fun `the run-through skis once along the road to the left, with no pushes of its own`() {
        val scene = GrandpaSkiScript()
        scene.setMode("run_through")
        grandpa.perform(scene)
        // perform alone puts him on the road facing 1, with no skin, before any tick.
        assertEquals(Lane.Id.ROAD, grandpa.getLocation())
        assertEquals(1, grandpa.direction)
        assertEquals(null, grandpa.skin)
        tick(2f)
        assertFalse(grandpa.trackAnimNames[0].startsWith("ski/"))
        // Moving him to x -900 makes the scene end within the next 3 ticks.
        grandpa.worldX = -900f
        tick(0.1f)
        assertTrue(scene.isFinished)
    }

    @Test
    fun `after a fall the sled slows by its friction and never slides back, then the push carries it on`() {
        val steps = ArrayList<Float>()
        val pushes = ArrayList<Float>()
        // Each try restarts the ride from x -2000. Once a try has seen a fall, return@repeat skips
        // all the remaining tries.
        repeat(200) {
            if (steps.isNotEmpty()) return@repeat
            grandpa.worldX = -2000f
            grandpa.perform(GrandpaSledRide(Lane.Id.ROAD, 2))
            var last = grandpa.worldX
            repeat(30 * 4) {
                arena.tick(1f / 30f)
                val anim = grandpa.trackAnimNames[0]
                // Displacement per tick is recorded while the fall plays, and the push is measured
                // only once a fall has been seen.
                if (anim == "sled_ride/fall") steps.add(grandpa.worldX - last) else if (steps.isNotEmpty() && anim == "sled_ride/push") pushes.add(grandpa.worldX - last)
                last = grandpa.worldX
            }
        }
        assertTrue(steps.size > 20 && steps.all { it >= 0f }, "$steps")
        // The last step of the fall must be under 90 % of the first, which shows the sled slowing.
        assertTrue(steps.last() < steps.first() * 0.9f, "$steps")
        // More than 11 units per tick at 30 ticks a second is over 330 units per second.
        assertTrue(pushes.size > 20 && pushes.all { it > 11f }, "$pushes")
    }

    @Test
    fun `awake he idles most, sometimes sleeps, fails or catches`() {
        val counts = HashMap<String, Int>()
        val scene = GrandpaWinterFishingScene()
        grandpa.perform(scene)
        var entry: SpineTrackEntry? = null
        // 170 seconds at 30 ticks each.
        repeat(30 * 170) {
            arena.tick(1f / 30f)
            val now = grandpa.getTrack(0)
            // A new entry object counts its name again, so every return to idle adds one.
            if (now !== entry) {
                entry = now
                val name = grandpa.trackAnimNames[0]
                counts[name] = (counts[name] ?: 0) + 1
            }
        }
        val idle = counts["fishing/winter/idle"] ?: 0
        // Sleep and success must each occur at least once, and fewer times than idle.
        assertTrue(listOf("fishing/winter/sleep/start", "fishing/winter/success").all { (counts[it] ?: 0) in 1 until idle }, "$counts")
        assertTrue((counts["fishing/winter/fail"] ?: 0) + (counts["fishing/winter/fail_cola"] ?: 0) < idle, "$counts")
    }

    @Test
    fun `a visitor's request is answered only while he sleeps, and is an error when he is awake`() {
        val scene = GrandpaWinterFishingScene()
        grandpa.perform(scene)
        val answers = ArrayList<Int>()
        grandpa.descriptor.addListener("interaction_response", object : script.ActorDescriptor.Listener {
            override fun onEvent(e: Any?) {
                answers.add((e as ActorDescriptorBuilder).value)
            }
        })
        // A request from a source that is not a visitor leaves answers empty, as the single answer
        // checked below shows.
        grandpa.descriptor.dispatch(ActorDescriptorBuilder("interaction_request", "not a visitor", 0))
        assertThrows(IllegalStateException::class.java) { arena.cat.requestInteraction(grandpa) }
        // The fishing_sleep state event puts him to sleep, and the cat's next request is answered
        // with 1.
        grandpa.descriptor.dispatch(script.SceneActions.StateEvent("fishing_sleep"))
        arena.cat.requestInteraction(grandpa)
        assertEquals(listOf(1), answers)
        tick(20f)
        // Twenty seconds after the answer he is still in the sleep loop.
        assertEquals("fishing/winter/sleep/default", grandpa.trackAnimNames[0])
    }

    @Test
    fun `knitting needs grandma to hold the clew, and plays with the cat only while the cat holds it`() {
        val busyCat = GrandmaKnitScene()
        // With the cat holding a mouse as well as the clew, twenty seconds pass without any cat_
        // animation.
        arena.cat.addItem("clew")
        arena.cat.addItem("mouse")
        grandma.perform(busyCat)
        val seen = HashSet<String>()
        repeat(30 * 20) {
            arena.tick(1f / 30f)
            seen.add(grandma.trackAnimNames[0])
        }
        assertFalse(seen.any { it.startsWith("bench/knitting/cat_") }, "$seen")

        grandma.perform(GrandmaKnitScene())
        // Giving grandma a spoon after perform makes one of the ticks within five seconds throw.
        grandma.addItem("spoon")
        assertThrows(IllegalStateException::class.java) { tick(5f) }
    }
}
