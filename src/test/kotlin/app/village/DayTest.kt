/*
 * Tests the timed days of grandpa and grandma on a populated VillageArena, advancing it at 30
 * frames a second through until(), which returns the seconds played. Tests that switch the global
 * MpLogger.rd debug flag reset it in a finally block, since it changes the timers of any later
 * test.
 */
package app.village

import grandma.GrandmaTimedScript
import location.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rs.core.MpLogger
import scene.levels.VillageArena

/** The timed day: its timer, its draw among the candidates, and candidates played to their end. */
class DayTest {
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa
    private val grandma = arena.grandma

    /** Plays the village until [done] or [seconds]; returns the seconds played. */
    private fun until(seconds: Float, done: () -> Boolean): Float {
        var t = 0f
        while (!done() && t < seconds) {
            arena.tick(1f / 30f)
            t += 1f / 30f
        }
        // t counts up only in steps of 1/30 s, so the times returned carry small float drift;
        // hence the tolerances below.
        return t
    }

    @Test
    fun `a day waits 1 to 30 s on its timer (1 s in a debug build), starts a scene, rejects activities and rearms`() {
        val waits = List(6) {
            grandma.reset()
            grandma.startDay()
            val day = grandma.getCurrentScript() as GrandmaTimedScript
            until(31f) { day.getTimer().isActive }
        }
        // Six random waits must all lie between 1 and 30 s, with a tenth of a second of slack, and
        // must not all be equal.
        assertTrue(waits.all { it in 0.9f..30.1f } && waits.distinct().size > 1, "$waits")
        val day = grandma.getCurrentScript() as GrandmaTimedScript
        // After one more second she must be in a bench animation, which is the scene that started.
        until(1f) { false }
        assertTrue(grandma.trackAnimNames[0].startsWith("bench/"), grandma.trackAnimNames[0])
        grandma.setActivity("knit")
        // Once an activity is set, a request for the same activity is refused.
        assertFalse(grandma.requestActivity("knit"))
        until(120f) { day.getTimer().rounds == 1 }
        // After a full round the day neither ends nor keeps its timer running.
        assertFalse(day.isFinished || day.getTimer().isActive)
        try {
            MpLogger.rd = true
            grandma.reset()
            grandma.startDay()
            val debugDay = grandma.getCurrentScript() as GrandmaTimedScript
            // With rd on, the wait is 1 s, give or take 0.05.
            assertEquals(1f, until(31f) { debugDay.getTimer().isActive }, 0.05f)
        } finally {
            MpLogger.rd = false
        }
    }

    private class Draw(private val candidates: () -> Array<Location>) : TimedScript("draw") {
        /**
         * Starts whichever candidate the draw picks, through TimedScript's drawCandidate.
         */
        override fun initScript() = startChild(drawCandidate())

        override fun createCandidates() = candidates()

        fun draw() = drawCandidate().id
    }

    @Test
    fun `the draw picks only among the scenes the season allows, weighted by depth`() {
        val day = Draw { arrayOf(IceSkatingLocation(), GrandpaSwingScene(), GrandpaSpot(0), GrandpaGymScene().also { it.depth = 0f }) }
        day.attachTo(grandpa)
        // Depth 0 drops the gym scene, and outside winter the ice skating is never drawn; 60 draws
        // make it unlikely that an allowed scene goes missing.
        assertEquals(setOf("grandpa_swing", "grandpa_spot_0"), List(60) { day.draw() }.toSet())
        arena.context.season = "winter"
        // In winter the swing drops out and the ice skating comes in.
        assertEquals(setOf("grandpa_ice_skating", "grandpa_spot_0"), List(60) { day.draw() }.toSet())
    }

    /** Plays [scene] on grandpa to its end; returns the animations of [prefix] he played, in order. */
    private fun play(scene: Location, prefix: String): List<String> {
        val played = ArrayList<String>()
        grandpa.perform(scene)
        until(120f) {
            // Records a prefixed animation only when it differs from the last one recorded;
            // distinct() later drops repeats that lie further back.
            grandpa.trackAnimNames[0].takeIf { it.startsWith(prefix) && it != played.lastOrNull() }?.let { played.add(it) }
            scene.isFinished
        }
        assertTrue(scene.isFinished)
        return played.distinct()
    }

    @Test
    fun `grandpa walks up to grandma and talks, and swings on the swing, each to the end`() {
        assertEquals(listOf("talk/start", "talk/default", "talk/end"), play(GrandpaTalkScript(0), "talk/"))
        // The talk must leave him within 100 units of grandma.
        assertTrue(kotlin.math.abs(grandpa.worldX - grandma.worldX) < 100f)
        assertEquals(listOf("swing/start", "swing/default", "swing/end"), play(GrandpaSwingScene(), "swing/"))
    }

    @Test
    fun `grandpa's day starts one scene after another, and waits while he is busy`() {
        // Spring, when the mowing (which goes on until he hurries) is not drawn; cloudy, when the day draws at all.
        arena.context.season = "spring"
        arena.context.cloudiness = 0.8f
        MpLogger.rd = true
        try {
            grandpa.beginDay()
            val anims = HashSet<String>()
            // Collects the part before '/' of every animation for 400 s; at least four distinct
            // families must appear.
            until(400f) { anims.add(grandpa.trackAnimNames[0].substringBefore('/')); false }
            assertTrue(anims.size >= 4, "$anims")
            // A village event (the photo, the swing with grandma) may hold him now; after it he goes back to his day.
            until(300f) { grandpa.getCurrentScript() is GrandpaWanderScript }
            assertTrue(grandpa.getCurrentScript() is GrandpaWanderScript)

            grandpa.reset()
            grandpa.setActivity("busy")
            grandpa.beginDay()
            val busy = HashSet<String>()
            until(60f) { busy.add(grandpa.trackAnimNames[0]); false }
            // While he is busy, he plays only idle/0 for a whole minute.
            assertEquals(setOf("idle/0"), busy)
        } finally {
            MpLogger.rd = false
        }
    }

    @Test
    fun `at night the UFO may take grandpa, and its mission ends with its flight`() {
        // A clear night, when the day looks to the sky on each activation that queues nothing.
        arena.context.hour = 0f
        arena.context.updateSun()
        MpLogger.rd = true
        try {
            grandpa.beginDay()
            until(900f) { arena.ufo.isOnMission() }
        } finally {
            MpLogger.rd = false
        }
        // The flag is reset before these checks, so a failure here cannot leave it switched on.
        assertTrue(arena.ufo.isOnMission() && arena.ufo.isLoaded)
        // Within 31 s of the mission he is in the UFO's animation, and within 60 s more the
        // mission ends.
        until(31f) { grandpa.trackAnimNames[0] == "ufo/default" }
        assertEquals("ufo/default", grandpa.trackAnimNames[0])
        until(60f) { !arena.ufo.isOnMission() }
        assertFalse(arena.ufo.isOnMission())
    }

    @Test
    fun `a resident's day comes back after a scene that took him, also one a scene held when the day began`() {
        val talk = GrandpaTalkScript(0)
        grandpa.perform(talk)
        val catTest = walk.TestScript()
        arena.cat.perform(catTest)
        arena.startDay()
        // She has no current script right after startDay.
        assertEquals(null, grandma.getCurrentScript())
        val dig = dogs.DogDigScript()
        arena.dog.perform(dig)
        // The dog's dig starts only after the day has begun; all three scenes must end within 120
        // s.
        until(120f) { talk.isFinished && dig.isFinished && catTest.isFinished }
        // The day may begin with a village event that takes both (the photo, the patty-cake); after it they go back to their days.
        until(120f) { grandpa.getCurrentScript() is GrandpaWanderScript && grandma.getCurrentScript() is GrandmaTimedScript }
        assertTrue(grandpa.getCurrentScript() is GrandpaWanderScript)
        assertTrue(grandma.getCurrentScript() is GrandmaTimedScript)
        assertEquals("dog_day", arena.dog.getCurrentScript()?.getName())
        grandma.reset()
        arena.startDay()
        // A second startDay, after grandma's reset, gives the cat its day and gives grandma a
        // timed day again.
        assertEquals("cat_day", arena.cat.getCurrentScript()?.getName())
        assertTrue(grandma.getCurrentScript() is GrandmaTimedScript)
    }
}
