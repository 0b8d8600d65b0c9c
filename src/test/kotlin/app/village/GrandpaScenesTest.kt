/*
 * Checks grandpa's mowing, football, sunbathing and pull-up scenes, each in a freshly populated
 * village stepped at thirty ticks a second. play records a name each time a new entry object
 * appears on track 0, so an animation that restarts is counted again even when its name has not
 * changed. After each tick it calls back with the elapsed time. The tests use that callback to
 * change his gait, to sample his activity, or to watch whether the apple tree holds him.
 */
package app.village

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import location.Location
import scene.levels.VillageArena

/** Grandpa's scenes, performed by grandpa in the village and played on by its clock. */
class GrandpaScenesTest {
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa

    /** Plays [scene] until it ends or [seconds] pass; returns the animations grandpa played on track 0, in order. */
    private fun play(scene: Location, seconds: Float = 600f, during: (Float) -> Unit = {}): List<String> {
        val played = ArrayList<String>()
        // Entries are compared by identity. Two mow/rotation entries in a row are therefore two
        // items, which the count of turns below relies on.
        var last: rs.lib.mp.spine.SpineTrackEntry? = null
        grandpa.perform(scene)
        var t = 0f
        while (!scene.isFinished && t < seconds) {
            val entry = grandpa.getTrack(0)
            // A null entry adds nothing but still resets last, so the first entry after it is
            // always recorded.
            if (entry != null && entry !== last) played.add(grandpa.trackAnimNames[0])
            last = entry
            arena.tick(1f / 30f)
            t += 1f / 30f
            // The callback gets the time as summed after the tick it follows.
            during(t)
        }
        return played
    }

    @Test
    fun `mowing runs line after line with turns, and ends with the finish once he hurries`() {
        val scene = GrandpaMowScene()
        // Tired out, he stops to wipe off sweat on every line.
        grandpa.getCondition().update(600f, true)
        // From 200 s on, every tick sets his gait to run, which the finish of the mowing is
        // expected to follow.
        val played = play(scene, 400f) { t -> if (t > 200f) grandpa.gaitName = "run" }
        assertTrue(scene.isFinished)
        assertEquals("mow/mow_start2", played.first { it.startsWith("mow/") })
        // indexOf gives -1 for a missing name, and the range check then fails, so both walk/0 and
        // mow_start2 must be present, with the walk first.
        assertTrue(played.indexOf("walk/0") in 0 until played.indexOf("mow/mow_start2"), "$played")
        assertTrue("mow/mow_sweat" in played, "$played")
        assertTrue(played.count { it == "mow/rotation" } >= 2, "turns: $played")
        // The finish must come after the last mow loop, not merely somewhere in the list.
        assertTrue(played.indexOf("mow/mow_finish2") > played.lastIndexOf("mow/mow"))
        assertEquals(null, grandpa.attachments["mower"])
    }

    @Test
    fun `football juggles rounds and ends with a finish after the third`() {
        val scene = GrandpaFootball()
        var activity: String? = null
        // The elvis operator keeps the first non-null activity seen, so a later change or a reset
        // to null does not overwrite it.
        val played = play(scene) { activity = activity ?: grandpa.activity }
        assertTrue(scene.isFinished)
        assertEquals("activity_football", activity)
        assertEquals("football/start", played.first { it.startsWith("football/") })
        assertTrue(played.last().startsWith("football/finish_"), "$played")
        // Each round is counted by its opening, either a loop_ animation or the start of the space
        // kick.
        assertTrue(played.count { it.startsWith("football/loop_") || it == "football/space_kick/start" } >= 3, "$played")
        assertEquals(null, grandpa.activity)
    }

    @Test
    fun `sunbathing takes its poses until 120 s, then ends lying on his back`() {
        val scene = GrandpaSunbathe()
        val played = play(scene)
        assertTrue(scene.isFinished)
        assertTrue(scene.elapsedTime > 120f)
        assertEquals("sunbathe/start", played.first { it.startsWith("sunbathe/") })
        assertEquals("sunbathe/end", played.last())
        // The entry just before the end must be one of the poses he rests in.
        assertTrue(played[played.size - 2] in listOf("sunbathe/idle", "sunbathe/idle2", "sunbathe/rotation2"))
    }

    @Test
    fun `pull-ups start with fails, hang on the tree's branch, and let go at the end`() {
        val scene = PullUpsScreen()
        var hung = false
        // hung latches: once the tree holds him on any tick, it stays true.
        val played = play(scene) { hung = hung || arena.appleTree.isAttached(grandpa) }
        assertTrue(scene.isFinished)
        assertTrue(hung)
        assertFalse(arena.appleTree.isAttached(grandpa))
        val start = played.indexOf("pull_up/start")
        // start >= 1 requires at least one failed start before the real one.
        assertTrue(played.subList(0, start).all { it == "pull_up/start_fail" } && start >= 1)
        assertEquals(listOf("pull_up/fail", "pull_up/end"), played.subList(played.size - 2, played.size))
        // Between the start and the closing fail and end, only default hangs may appear, and at
        // least three of them.
        assertTrue(played.subList(start + 1, played.size - 2).let { it.size >= 3 && it.all { a -> a == "pull_up/default" } })
    }
}
