/*
 * Plays grandpa's winter scenes and grandma's sled rides and knitting in a village whose season is
 * set to winter before populate. play records each change of the acting creature's track 0
 * animation and calls back with the elapsed time after every tick. The callbacks check positions
 * and scripts on every tick: that grandma rides at grandpa's x, that a ride ended early leaves her
 * in place, and whether the pig sits on the sled. Some tests perform scenes directly and tick for
 * a set time, then check positions, visibility or whose script is running.
 */
package app.village

import lanes.Lane
import location.Location
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import scene.levels.VillageArena
import script.ActorDescriptor
import sled.SledRideScript
import village.Creature

/** Grandpa's winter scenes and grandma's sled rides, performed in the village and played on by its clock. */
class WinterScenesTest {
    private val arena = VillageArena().also {
        it.context.season = "winter"
        it.populate()
    }
    private val grandpa = arena.grandpa
    private val grandma = arena.grandma

    /**
     * The actor defaults to grandpa. A name is added only when it differs from the last one, so a
     * held animation counts once.
     */
    private fun play(scene: Location, actor: Creature = grandpa, seconds: Float = 300f, during: (Float) -> Unit = {}): List<String> {
        val played = ArrayList<String>()
        actor.perform(scene)
        var t = 0f
        while (!scene.isFinished && t < seconds) {
            val anim = actor.trackAnimNames[0]
            if (anim != played.lastOrNull()) played.add(anim)
            arena.tick(1f / 30f)
            t += 1f / 30f
            // The callback gets the time after the tick, so a check such as it >= 3f is reached on
            // the tick that crosses 3 s.
            during(t)
        }
        return played
    }

    @Test
    fun `skiing crosses the village pass after pass, road and backyard in turn, and exits after the fourth`() {
        val scene = GrandpaSkiScript()
        val lanes = ArrayList<Lane.Id>()
        // Each change of his lane is recorded, so the list shows the order of his passes.
        val played = play(scene, seconds = 600f) { if (grandpa.getLocation() != lanes.lastOrNull()) lanes.add(grandpa.getLocation()) }
        assertTrue(scene.isFinished)
        // At least five lane entries must be recorded, and the last one must be NONE once he has
        // left.
        assertTrue(lanes.size >= 5, "$lanes")
        lanes.dropLast(1).zipWithNext().forEach { (a, b) -> assertTrue(a != b, "$lanes") }
        // The empty name is allowed for ticks with nothing on track 0.
        assertTrue(played.all { it.startsWith("ski/") || it.startsWith("idle") || it == "" }, "$played")
        assertEquals(Lane.Id.NONE, grandpa.getLocation())
    }

    @Test
    fun `sled pull carries grandma across behind grandpa, and ends her ride with it`() {
        val scene = GrandpaSledPullScript(grandma)
        var rideSeen = false
        play(scene) {
            val ride = grandma.getCurrentScript()
            if (ride is SledRideScript) {
                rideSeen = true
                // While grandma is in a SledRideScript, her x must equal grandpa's exactly on
                // every tick.
                assertEquals(grandpa.worldX, grandma.worldX)
            }
        }
        assertTrue(scene.isFinished && rideSeen)
        assertFalse(grandma.isBusy())
        // A ride that ends on its own before the pull does ends the pull, and grandma stays where it ended.
        val cut = GrandpaSledPullScript(grandma)
        var leftAt: Float? = null
        play(cut) {
            // Once the ride has been ended, her x must stay exactly where it was on every later
            // tick.
            leftAt?.let { x -> assertEquals(x, grandma.worldX) }
            // The ride is ended directly once at least 3 s have passed and only while grandma is
            // riding. Setting leftAt stops this from happening a second time.
            if (leftAt == null && it >= 3f && grandma.getCurrentScript() is SledRideScript) {
                grandma.getCurrentScript()?.finish()
                leftAt = grandma.worldX
            }
        }
        assertTrue(cut.isFinished && leftAt != null)
        // Grandpa's x differing from the point where she was left shows he is no longer carrying
        // her.
        assertTrue(grandpa.worldX != leftAt)
    }

    @Test
    fun `sled pull with the pig, the pig gets off at the end and grandpa puts the sled down`() {
        val scene = GrandpaSledPullScript(arena.pig)
        var sat = false
        // sat keeps the value from the last tick on which the pig was in a PigScript, which is
        // whether prop1 held an actor then.
        play(scene) { if (arena.pig.getCurrentScript() is pig.PigScript) sat = grandpa.spine.getSlotActor("prop1") != null }
        assertTrue(scene.isFinished && sat)
        assertFalse(arena.pig.isBusy())
        assertEquals(null, grandpa.spine.getSlotActor("prop1"))
    }

    @Test
    fun `the firewood test location seats grandpa, adds the firewood and walks the camera`() {
        val scene = GrandpaTestLocation()
        grandpa.perform(scene)
        // first() throws if no child of the scene root is named firewood. The firewood must still
        // be hidden right after perform.
        val firewood = arena.sceneRoot.children.first { it.name == "firewood" }
        assertFalse(firewood.isVisible)
        repeat(30 * 20) { arena.tick(1f / 30f) }
        // After twenty seconds he is seated at x -200, on the layout's bottom y.
        assertEquals(-200f, grandpa.worldX)
        assertEquals(arena.layout.bottomY(), grandpa.worldZ)
    }

    @Test
    fun `sled rides cut short give grandma her timed day back, and a ride carries her with grandpa across and ends the sequence`() {
        // One second is too short for the sequence, so the loop stops while it is still running.
        play(SledRideSequence(), seconds = 1f)
        grandpa.perform(GrandpaTestLocation())
        // Once grandpa performs the test location, grandma's running script is a timed day.
        val day = grandma.getCurrentScript()
        assertTrue(day is grandma.GrandmaTimedScript, "$day")
        repeat(30 * 40) { arena.tick(1f / 30f) }
        assertTrue(grandma.trackAnimNames[0].startsWith("bench/") || grandma.trackAnimNames[0].startsWith("clew"), grandma.trackAnimNames[0])
        val scene = SledRideSequence()
        var together = false
        // They count as together when their x is exactly equal and within 300 of zero.
        play(scene, seconds = 60f) { if (grandma.worldX == grandpa.worldX && grandpa.worldX in -300f..300f) together = true }
        // directionSign times x above 800 puts grandpa well past zero on the side he was heading
        // towards.
        assertTrue(scene.isFinished && together && grandpa.directionSign * grandpa.worldX > 800f, "${grandpa.worldX}")
        // One more tick is needed before grandma is free.
        arena.tick(1f / 30f)
        assertFalse(grandma.isBusy())
    }

    @Test
    fun `winter fishing sets the bucket, drills, fishes until the session ends and walks home`() {
        // After the apple tree: the state events told while it plays and by the fishing after it do not reach it.
        val tree = GrandpaAppleTreeScene()
        // The apple state is dispatched on each tick of the first tenth of a second.
        play(tree) { if (it < 0.1f) grandpa.descriptor.dispatch(script.SceneActions.StateEvent("apple")) }
        assertTrue(tree.isFinished)
        val scene = GrandpaWinterFishingScene()
        val played = play(scene, seconds = 400f)
        assertTrue(scene.isFinished)
        // The first three fishing animations must be the bucket start, the drilling and the second
        // start, in that order.
        assertEquals(listOf("fishing/winter/start", "fishing/winter/drill_hole", "fishing/winter/start_2"), played.filter { it.startsWith("fishing/") }.take(3))
        assertEquals("fishing/winter/finish", played.last { it.startsWith("fishing/") })
        // The fishing state is cleared once the scene ends.
        assertFalse(grandpa.descriptor.hasState("fishing"))
    }

    @Test
    fun `ice skating skates 8 to 10 moves and ends with the end move and the walk home`() {
        val scene = IceSkatingLocation()
        val played = ArrayList<String>()
        var last: rs.lib.mp.spine.SpineTrackEntry? = null
        // play's own list drops repeated names, so moves are counted here by new entry objects.
        play(scene) { grandpa.getTrack(0)?.let { if (it !== last) played.add(grandpa.trackAnimNames[0]); last = it } }
        assertTrue(scene.isFinished)
        // The moves are the animations between skates/start and the first skates/end, both
        // excluded.
        val moves = played.dropWhile { it != "skates/start" }.drop(1).takeWhile { it != "skates/end" }
        assertTrue(moves.size in 8..10 && moves.all { it.startsWith("skates/") }, "$played")
        assertEquals("skates/end", played.last { it.startsWith("skates/") })
    }

    @Test
    fun `grandma knits on the bench while the cat plays with the clew, then ends the knitting`() {
        val scene = GrandmaKnitScene()
        val played = play(scene, grandma)
        assertTrue(scene.isFinished)
        assertTrue(played.indexOf("bench/start") in 0 until played.indexOf("bench/knitting/start"), "$played")
        assertTrue(played.containsAll(listOf("bench/knitting/cat_start", "bench/knitting/cat_play")), "$played")
        val ending = played.subList(played.size - 3, played.size)
        // Comparing first occurrences requires the cat's play to come before the first plain
        // knitting loop.
        assertTrue(played.indexOf("bench/knitting/cat_play") < played.indexOf("bench/knitting/default"), "$played")
        // Of the last three names, the middle one must be the fatality or the end, and the last
        // must be the bench end.
        assertTrue(ending[1] in listOf("bench/knitting/fatality", "bench/knitting/end") && ending[2] == "bench/end", "$played")
        assertTrue(scene.elapsedTime > 11f)
    }
}
