/*
 * Tests the scene framework's rules through grandpa's scenes in a populated village arena: how
 * animation actions end and hand on, how an empty queue is refilled, how listeners hear of
 * finished and cancelled scenes, the walk to a scene's start node, availability from season, hour
 * and weather, and per-scene mix durations. tick() moves the whole arena in fixed 1/30 s steps.
 */
package location

import app.village.PullUpsScreen
import app.village.GrandpaBaseScene
import app.village.GrandpaFootball
import app.village.GrandpaMowScene
import app.village.GrandpaSunbathe
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import scene.SceneEvent
import scene.levels.PathGraph
import scene.levels.VillageArena

/** The scene framework's rules, through grandpa's scenes. */
class LocationTest {
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa

    /**
     * Whole steps only: seconds × 30 is truncated, so any fraction of a step is dropped.
     */
    private fun tick(seconds: Float) = repeat((seconds * 30).toInt()) { arena.tick(1f / 30f) }

    @Test
    fun `an animation action finishes when its track completes, and the queue moves on in order`() {
        val scene = PullUpsScreen()
        grandpa.perform(scene)
        assertEquals("pull_up/start_fail", grandpa.trackAnimNames[0])
        val first = grandpa.getTrack(0)
        // The first pull-up entry is still playing after 0.9 s and is replaced by 1.1 s, by either
        // start animation.
        tick(0.9f)
        assertTrue(grandpa.getTrack(0) === first)
        tick(0.2f)
        assertTrue(grandpa.getTrack(0) !== first)
        assertTrue(grandpa.trackAnimNames[0] in listOf("pull_up/start_fail", "pull_up/start"))
    }

    @Test
    fun `the queue-empty hook is asked again each time the queue runs dry`() {
        val scene = GrandpaSunbathe()
        grandpa.perform(scene)
        val seen = LinkedHashSet<String>()
        // Forty seconds of sunbathing never finish the scene, yet track 0 shows at least two
        // animations, so the hook must refill the queue each time it runs dry.
        repeat(40) {
            tick(1f)
            seen.add(grandpa.trackAnimNames[0])
        }
        assertFalse(scene.isFinished)
        assertTrue(seen.size >= 2, "$seen")
    }

    @Test
    fun `a finished scene tells its listeners, a scene cut short tells them it was cancelled and cleans up`() {
        val events = ArrayList<Boolean>()
        val pullUps = PullUpsScreen()
        pullUps.onFinished.add { e: SceneEvent -> events.add(e.cancelled) }
        grandpa.perform(pullUps)
        tick(3f)
        // Starting football cuts pull-ups short: its listener gets cancelled = true, and grandpa
        // is detached from the apple tree.
        grandpa.perform(GrandpaFootball())
        assertEquals(listOf(true), events)
        assertFalse(arena.appleTree.isAttached(grandpa))

        val football = grandpa.getCurrentScript() as Location
        football.onFinished.add { e: SceneEvent -> events.add(e.cancelled) }
        // Left alone for 600 s, football ends normally (cancelled = false) and grandpa has no
        // script afterwards.
        tick(600f)
        assertEquals(listOf(true, false), events)
        assertEquals(null, grandpa.getCurrentScript())
    }

    @Test
    fun `the walk to a scene's start arrives at its node at grandpa's speed`() {
        grandpa.walkSpeed = 50f
        // Switching to run and back to walk leaves the gait at walk, with speed 50.
        grandpa.gaitName = "run"
        grandpa.gaitName = "walk"
        val scene = GrandpaFootball()
        grandpa.perform(scene)
        val target = PathGraph.getNode(scene.state.startIndex).getPosition()
        // Travel time is the distance to the start node divided by 50; 0.5 s early, about 25 units
        // remain, hence the 10 to 40 window.
        val seconds = target.sub(geom.Vector2(grandpa.worldX, grandpa.worldZ)).length() / 50f
        tick(seconds - 0.5f)
        assertTrue(target.sub(geom.Vector2(grandpa.worldX, grandpa.worldZ)).length() in 10f..40f)
        tick(1f)
        assertEquals(target.x, grandpa.worldX)
        assertEquals(target.y, grandpa.worldZ)
    }

    @Test
    fun `season and weather come from the landscape context`() {
        val context = arena.context
        val mow = GrandpaMowScene().also { grandpa.perform(it) }
        // Mowing is available in autumn at 11:00, but not in winter or at 23:00.
        context.season = "autumn"
        context.hour = 11f
        context.updateSun()
        assertTrue(mow.isAvailable())
        context.season = "winter"
        assertFalse(mow.isAvailable())
        context.season = "summer"
        context.hour = 23f
        context.updateSun()
        assertFalse(mow.isAvailable())

        val sunbathe = GrandpaSunbathe().also { grandpa.perform(it) }
        // Sunbathing at 13:00 and 25 °C can start; rain, 15 °C or a blocked context each stop it.
        context.hour = 13f
        context.updateSun()
        context.temperature.celsius = 25f
        assertTrue(sunbathe.canStart())
        context.precipitation.isRain = true
        assertFalse(sunbathe.canStart())
        context.precipitation.isRain = false
        context.temperature.celsius = 15f
        assertFalse(sunbathe.canStart())
        context.temperature.celsius = 25f
        context.setBlocked(true)
        assertFalse(sunbathe.canStart())
    }

    @Test
    fun `grandpa's scenes cut into the umbrella end and into the mow start, and never look around at home`() {
        val mow: GrandpaBaseScene = GrandpaMowScene()
        // Mow cuts into umbrella/end_left and mow/mow_start2 with no mix, uses 0.1 out of
        // mow_finish2 and 0.2 otherwise, and never looks around on home animations.
        assertEquals(0f, mow.getMixDuration("walk/0", "umbrella/end_left"))
        assertEquals(0f, mow.getMixDuration("walk/0", "mow/mow_start2"))
        assertEquals(0.1f, mow.getMixDuration("mow/mow_finish2", "walk/0"))
        assertEquals(0.2f, mow.getMixDuration("walk/0", "mow/mow"))
        assertFalse(mow.isLookAroundAllowed("home/sit"))
        assertTrue(mow.isLookAroundAllowed("walk/0"))
    }
}
