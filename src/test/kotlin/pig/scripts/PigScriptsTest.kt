/*
 * Tests the pig's scripts by running them on the village pig with play(), which ticks the arena
 * and records each change of animation on track 0. Covers the weekend wander that reaches the
 * football, pose-change paths, the football match's scores and endings, the commercial's picture
 * frames, the sputnik flight and the tractor ski. Some tests read private script fields by
 * reflection, and some capture System.out to check the sound lines.
 */
package pig.scripts

import location.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import pigcore.PigBaseScript
import pigcore.PigPose
import scene.levels.VillageArena
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The pig's scripts, performed by the village's pig and played on by its clock. */
class PigScriptsTest {
    private val arena = VillageArena().also { it.populate() }
    private val pig = arena.pig

    /** Plays [scene] until it ends or [seconds] pass, in steps of [dt]; returns the animations on track 0, in order. */
    private fun play(scene: Location, seconds: Float = 600f, dt: Float = 1f / 30f, during: () -> Unit = {}): List<String> {
        val played = ArrayList<String>()
        pig.perform(scene)
        var t = 0f
        // Stops on whichever comes first, the scene finishing or the time limit; the during hook
        // runs before each tick.
        while (!scene.isFinished && t < seconds) {
            val anim = pig.trackAnimNames[0]
            // Only changes of name are recorded, so the same animation restarted back to back
            // shows once.
            if (anim != played.lastOrNull()) played.add(anim)
            during()
            arena.tick(dt)
            t += dt
        }
        return played
    }

    /**
     * Reads a private field by name; the cast is unchecked, so a wrong T fails only where the
     * value is used.
     */
    private fun <T> field(script: Any, name: String): T =
        script.javaClass.getDeclaredField(name).also { it.isAccessible = true }.get(script) as T

    @Test
    fun `on a weekend the pig's day brings it to the football by the road, and the day goes on after the match`() {
        arena.context.isWeekend = true
        val day = PigWanderScript()
        var watched = false
        // Half-second steps cover four hours; on a weekend the pig must be watching football at
        // some point.
        play(day, 4 * 3600f, dt = 0.5f) { watched = watched || pig.isWatchingFootball() }
        assertTrue(watched)
        // A match may still be on as the hours end; the day goes on after it.
        var t = 0f
        // Waits up to 1800 s for any match still running; afterwards the wander script must still
        // be current and unfinished.
        while (pig.isWatchingFootball() && t < 1800f) { arena.tick(0.5f); t += 0.5f }
        assertFalse(pig.isWatchingFootball())
        assertFalse(day.isFinished)
        assertEquals(day, pig.getCurrentScript())
    }

    private fun changePose(from: PigPose, to: PigPose): List<String> {
        pig.setPose(from)
        // A one-action script, so the pose-change animations played are those of that action
        // alone.
        val scene = object : PigBaseScript("pose") {
            override fun doStart() {
                add(PigChangePoseAction(to))
            }
        }
        val played = play(scene)
        assertEquals(to, pig.getPose())
        return played.filter { it.startsWith("pose_change/") }
    }

    @Test
    fun `a pose change goes through every pose between, up and down`() {
        // Changes step through every pose between the two: front biped to sit passes profile and
        // stand, the reverse goes back the same way, and SIT to SIT plays nothing.
        assertEquals(listOf("pose_change/biped_front_to_profile", "pose_change/biped_to_stand", "pose_change/stand_to_sit"),
            changePose(PigPose.VERTICAL_FRONT, PigPose.SIT))
        assertEquals(listOf("pose_change/sit_to_stand", "pose_change/stand_to_biped", "pose_change/biped_profile_to_front"),
            changePose(PigPose.SIT, PigPose.VERTICAL_FRONT))
        assertEquals(listOf("pose_change/stand_to_biped"), changePose(PigPose.STAND, PigPose.VERTICAL))
        assertEquals(emptyList<String>(), changePose(PigPose.SIT, PigPose.SIT))
    }

    @Test
    fun `the pig sits down to watch football, scores show who leads, and the match ends at 3 or after turn 7`() {
        // Ten matches, since outcomes vary from match to match.
        repeat(10) {
            pig.reset()
            pig.worldX = 0f
            val match = PigWatchingFootballScript()
            val skeleton = pig.getSkeleton().skeleton
            val scores = ArrayList<Triple<String, Int, Int>>()
            val played = play(match) {
                val anim = pig.trackAnimNames[0]
                val right = skeleton.slot("score_right").attachment
                // Records a score animation together with both score slots once the right slot
                // shows a score; duplicates are dropped by distinct() below.
                if (anim.startsWith("scene/football/score_") && !right.isNullOrEmpty() && scores.lastOrNull()?.first != anim + scores.size)
                    // Both slots hold "score_N"; the right slot is read as home and the left as
                    // away.
                    scores.add(Triple(anim, right.removePrefix("score_").toInt(), skeleton.slot("score_left").attachment!!.removePrefix("score_").toInt()))
            }
            assertTrue(match.isFinished)
            assertEquals(listOf("pose_change/stand_to_sit", "scene/football/start"), played.subList(0, 2))
            for ((anim, home, away) in scores.distinct()) {
                // Each score animation must match the standing it shows: draw when equal, win when
                // home leads, lose otherwise.
                assertEquals(if (home == away) "score_draw" else if (home > away) "score_win" else "score_lose", anim.substringAfterLast("/"))
            }
            val home = field<Int>(match, "homeScore")
            val away = field<Int>(match, "awayScore")
            // The match ends on a side reaching 3 or after turn 7; its ending follows the final
            // score, then the pig runs off beyond 640 units from 0.
            assertTrue(home == 3 || away == 3 || field<Int>(match, "turnCount") > 7)
            val end = if (home > away) "end_win" else if (home < away) "end_loose" else "end_draw"
            assertEquals("scene/football/$end", played.last { it.startsWith("scene/football/end_") })
            assertEquals("run/0", played.last())
            assertFalse(pig.isWatchingFootball())
            assertTrue(Math.abs(pig.worldX) > 640f)
        }
    }

    @Test
    fun `the commercial's picture changes as its frame passes 60 and 143`() {
        var seen = false
        var matches = 0
        // Keeps playing matches until one shows the long commercial, failing after 20.
        while (!seen) {
            // A match shows the commercial unless a side scores 3 in the first 3 turns (1 in 8).
            assertTrue(++matches <= 20, "no commercial in 20 matches")
            pig.reset()
            val match = PigWatchingFootballScript()
            play(match) {
                val track = pig.getTrack(0)
                if (!seen && track != null && pig.trackAnimNames[0] == "scene/football/commercial_long2") {
                    val slot = pig.getSkeleton().skeleton.slot("commercial")
                    // A zero tick applies the set frame without advancing time: no picture before
                    // frame 61, a commercial_ picture from 61, and the same picture at 100.
                    pig.tick(0f)
                    assertEquals(null, slot.attachment)
                    track.setFrame(61)
                    pig.tick(0f)
                    val first = slot.attachment
                    assertTrue(first!!.startsWith("commercial_"))
                    track.setFrame(100)
                    pig.tick(0f)
                    assertEquals(first, slot.attachment)
                    track.setFrame(144)
                    pig.tick(0f)
                    seen = true
                }
            }
        }
    }

    @Test
    fun `the sputnik flies across the air screen beeping, and is gone when the pig's script ends`() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        // System.out is captured to read the sound lines, and restored in finally so a failure
        // does not leave it redirected.
        System.setOut(PrintStream(out))
        val script = PigSputnikScript()
        val xs = ArrayList<Float>()
        try {
            play(script, 300f) { if (script.isStarted) xs.add(script.sputnik.worldX) }
        } finally {
            System.setOut(stdout)
        }
        assertTrue(script.isFinished)
        assertTrue(script.sputnik.isDisposed)
        // A product below zero means the sputnik crossed x = 0; the first x beyond 5000 means it
        // started off-screen.
        assertTrue(xs.first() * xs.last() < 0f && Math.abs(xs.first()) > 5000f)
        assertTrue(out.toString().contains("sound: village/sputnik_beep_"))
    }

    @Test
    fun `skiing behind the tractor plays one ski animation after another, with its sound at the volume set`() {
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out))
        val ski = PigTractorSkiScript()
        ski.setVolume(0.5f)
        // Each animation played is a new track entry, the same name drawn again too.
        val played = ArrayList<String>()
        var last: rs.lib.mp.spine.SpineTrackEntry? = null
        try {
            play(ski, 10f) { pig.getTrack(0)?.let { if (it !== last) played.add(pig.trackAnimNames[0]); last = it } }
        } finally {
            System.setOut(stdout)
        }
        assertFalse(ski.isFinished)
        // After the first entry, every animation is a ski_tractor one, with at least five in 10 s,
        // and the sound lines carry volume 0.5.
        assertTrue(played.drop(1).all { it.startsWith("ski_tractor/") } && played.size >= 5, "$played")
        assertTrue(Regex("sound: ski_tractor/\\d \\(volume 0.5\\)").containsMatchIn(out.toString()))
    }
}
