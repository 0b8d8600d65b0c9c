/*
 * Checks grandpa's workout scene in its modes, its autumn variant and its costumes, in a freshly
 * populated village stepped thirty times a second. Two globals change the outcome:
 * WeightedRandom.random chooses the routine, and MpLogger.rd forces the lotus face. Tests set
 * both, and restore puts them back after every test. play records each new track 0 entry by
 * identity and asserts that the scene finished in time. fitness then keeps only the workout
 * animations and the sweats, so the tests can check their order.
 */
package app.village

import chance.WeightedRandom
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rs.core.MpLogger
import rs.lib.mp.spine.SpineTrackEntry
import scene.levels.VillageArena
import kotlin.random.Random

/** Grandpa's workout, performed by grandpa in the village and played on by its clock. */
class GrandpaWorkoutTest {
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa

    /**
     * WeightedRandom.random and MpLogger.rd live outside the test instance. Without this reset, a
     * forced routine or rd would carry over into the next test.
     */
    @AfterEach
    fun restore() {
        WeightedRandom.random = Random.Default
        MpLogger.rd = false
    }

    /** Mode 1 picks its routine by this index, of seven equally weighted. */
    private fun pickRoutine(index: Int) {
        // nextFloat returns the middle of slice index out of seven. Index 3 gives 3.5 / 7 = 0.5,
        // which lies inside the fourth slice, from 3/7 to 4/7.
        WeightedRandom.random = object : Random() {
            // Kotlin's Random builds its integer, boolean and default double draws on nextBits, so
            // all of those come out as zero or false here.
            override fun nextBits(bitCount: Int) = 0
            override fun nextFloat() = (index + 0.5f) / 7f
        }
    }

    /** Plays [scene] until it ends or [seconds] pass; returns each animation started on grandpa's track 0, in order. */
    private fun play(scene: GrandpaWorkoutScene, seconds: Float = 120f, during: () -> Unit = {}): List<String> {
        val played = ArrayList<String>()
        var entry: SpineTrackEntry? = null
        grandpa.perform(scene)
        var t = 0f
        while (!scene.isFinished && t < seconds) {
            // A null entry is skipped and leaves entry unchanged. An entry with a null name is
            // recorded as the empty string.
            grandpa.trackEntry(0)?.let { if (it !== entry) played.add(it.animationName ?: ""); entry = it }
            // The callback runs before the tick, so it sees the same frame that the recorded entry
            // was read from.
            during()
            arena.tick(1f / 30f)
            t += 1f / 30f
        }
        // A scene still running when seconds run out fails here instead of returning a partial
        // list.
        assertTrue(scene.isFinished)
        return played
    }

    /**
     * Sweats are kept next to the fitness names so that tests can check where they fall between
     * workouts.
     */
    private fun fitness(played: List<String>) = played.filter { it.startsWith("fitness/") || it == "mini_scene/sweat" }

    @Test
    fun `workout mode 0 walks to his spot, does the four workouts once each in any order, sweats only after the first, and breathes`() {
        val all = play(GrandpaWorkoutScene(0))
        assertTrue(all.takeWhile { !it.startsWith("fitness/") }.any { it.startsWith("walk/") })
        val played = fitness(all)
        val workouts = played.filter { it.startsWith("fitness/workout_") }
        // Comparing the sorted list requires each of workouts 1 to 4 exactly once, in any order.
        assertEquals((1..4).map { "fitness/workout_$it" }, workouts.sorted())
        assertTrue(played.first().startsWith("fitness/workout_") && played[1] != "mini_scene/sweat", "$played")
        assertEquals("fitness/breath_after_workout", played.last())
        // With sweats removed, the list must be exactly the workouts followed by the closing
        // breath, with nothing else in between.
        assertEquals(workouts + "fitness/breath_after_workout", played.filter { it != "mini_scene/sweat" })
    }

    @Test
    fun `mode 1 picks one routine, here the cartwheels, right then left, as many spins each`() {
        // Index 3 gives nextFloat 0.5, which selects the cartwheels.
        pickRoutine(3)
        val facing = ArrayList<Int>()
        val played = fitness(play(GrandpaWorkoutScene(1)) {
            // The facing is sampled on every tick that wheel_start is on track 0. distinct() below
            // then reduces it to [2, 1]: the first wheel faces 2 and the second faces 1.
            if (grandpa.trackEntry(0)?.animationName == "fitness/wheel/wheel_start") facing.add(grandpa.direction)
        }).filter { it != "mini_scene/sweat" }
        // Both wheels spin the same number of times, per the expected list below, so half of all
        // the idles is the count for each wheel.
        val spins = played.count { it == "fitness/wheel/wheel_idle" } / 2
        assertTrue(spins in 1..2)
        val wheel = listOf("fitness/wheel/wheel_start") + List(spins) { "fitness/wheel/wheel_idle" } + "fitness/wheel/wheel_finish"
        assertEquals(wheel + wheel + "fitness/breath_after_workout", played)
        assertEquals(listOf(2, 1), facing.distinct())
    }

    @Test
    fun `mode 2 sits in the lotus, in position or face with its levitation, always the face under MpLogger rd`() {
        // The names are joined with spaces, so the regexes match the whole sequence. A position
        // sit idles four or five times.
        val position = Regex("fitness/lotos_position_start( fitness/lotos_position_idle){4,5} fitness/lotos_position_finish")
        // A face sit either levitates with one or two default loops, or takes one more idle
        // instead.
        val face = Regex("fitness/lotos_face_start( fitness/lotos_face_idle){4,5}( fitness/lotos_face_levetation/start" +
                "( fitness/lotos_face_levetation/default){1,2} fitness/lotos_face_levetation/end| fitness/lotos_face_idle) fitness/lotos_face_finish")
        val seen = HashSet<Regex>()
        // Up to 40 plays are tried until both forms have been seen. single() fails if a play
        // matches neither form.
        repeat(40) {
            if (seen.size < 2) {
                val played = fitness(play(GrandpaWorkoutScene(2))).joinToString(" ")
                seen.add(listOf(position, face).single { it.matches(played) })
            }
        }
        assertEquals(2, seen.size)
        // With rd on, all five plays must take the face form.
        MpLogger.rd = true
        repeat(5) { assertTrue(face.matches(fitness(play(GrandpaWorkoutScene(2))).joinToString(" "))) }
    }

    @Test
    fun `the autumn wheel goes from its start to its finish, flowered, at the wheel's speeds, then bends`() {
        // The variant is set before play performs the scene.
        val scene = GrandpaWorkoutScene(0).also { it.variant = "autumn" }
        val speeds = HashMap<String, Float>()
        val played = fitness(play(scene) {
            // putIfAbsent keeps the speed from the first tick that each wheel animation is on
            // track 0.
            grandpa.trackEntry(0)?.animationName?.let { if (it.startsWith("fitness/wheel/")) speeds.putIfAbsent(it, grandpa.getCurrentAnimationSpeed()) }
            // Once any wheel has been seen, every later tick, the bend included, must show the
            // flowered skin.
            if (speeds.isNotEmpty()) assertEquals("cloth/naked_flowers", grandpa.skin)
        })
        assertEquals(listOf("fitness/wheel/wheel_start", "fitness/wheel/wheel_finish", "fitness/slopes"), played)
        // The speeds are compared as exact floats: 0.55 at the start and 2.2 at the finish.
        assertEquals(mapOf("fitness/wheel/wheel_start" to 0.55f, "fitness/wheel/wheel_finish" to 2.2f), speeds)
        assertEquals(null, grandpa.skin)
    }

    @Test
    fun `the moonwalk goes 70 right facing left, turns, and comes back facing right`() {
        pickRoutine(5)
        // Each triple is the number of moonwalks so far, his x and his direction, recorded from
        // the first moonwalk on.
        val steps = ArrayList<Triple<Int, Float, Int>>()
        var walks = 0
        var entry: SpineTrackEntry? = null
        val played = play(GrandpaWorkoutScene(1)) {
            val current = grandpa.trackEntry(0)
            // Counting by entry identity means the second moonwalk counts even though its name
            // matches the first.
            if (current !== entry && current?.animationName == "fitness/moon_walk") walks++
            entry = current
            if (walks > 0) steps.add(Triple(walks, grandpa.worldX, grandpa.direction))
        }
        val moves = played.dropWhile { !it.startsWith("fitness/") }.filter { it != "mini_scene/sweat" }
        assertEquals(listOf("fitness/moon_walk", "rotation/0", "fitness/moon_walk", "rotation/0", "fitness/breath_after_workout"), moves)
        val start = steps.first().second
        // The furthest x during the first walk must be 70 past where it began, within 0.01.
        assertEquals(start + 70f, steps.filter { it.first == 1 }.maxOf { it.second }, 0.01f)
        assertEquals(listOf(1, 2), steps.map { it.third }.distinct())
        // He must end back at his starting x, facing 1.
        assertEquals(start, grandpa.worldX, 0.01f)
        assertEquals(1, grandpa.direction)
    }

    @Test
    fun `he puts on his costume by the weather and takes it off at the end`() {
        // The expected costume for hot weather is read from grandpa.nakedCloth when this list is
        // built.
        for ((weather, costume) in listOf("winter" to "cloth/sport2", "hot" to grandpa.nakedCloth, "summer" to "cloth/sport")) {
            // Only winter sets the season to winter. Hot and summer are both summer and differ
            // only in temperature, 28 against 20 °C.
            arena.context.season = if (weather == "winter") "winter" else "summer"
            arena.context.temperature.celsius = if (weather == "hot") 28f else 20f
            val worn = HashSet<String?>()
            // The callback runs before each tick, so the first sample comes straight after
            // perform, and the costume must already be on by then. The skin after the final tick
            // is never sampled, which is why the null is checked separately.
            play(GrandpaWorkoutScene(2)) { worn.add(grandpa.skin) }
            assertEquals(setOf(costume), worn)
            assertEquals(null, grandpa.skin)
        }
    }
}
