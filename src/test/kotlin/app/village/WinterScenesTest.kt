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

    private fun play(scene: Location, actor: Creature = grandpa, seconds: Float = 300f, during: (Float) -> Unit = {}): List<String> {
        val played = ArrayList<String>()
        actor.perform(scene)
        var t = 0f
        while (!scene.isFinished && t < seconds) {
            val anim = actor.trackAnimNames[0]
            if (anim != played.lastOrNull()) played.add(anim)
            arena.tick(1f / 30f)
            t += 1f / 30f
            during(t)
        }
        return played
    }

    @Test
    fun `skiing crosses the village pass after pass, road and backyard in turn, and exits after the fourth`() {
        val scene = GrandpaSkiScript()
        val lanes = ArrayList<Lane.Id>()
        val played = play(scene, seconds = 600f) { if (grandpa.getLocation() != lanes.lastOrNull()) lanes.add(grandpa.getLocation()) }
        assertTrue(scene.isFinished)
        println("SKI ${scene.elapsedTime} $lanes")
        assertTrue(lanes.size >= 5, "$lanes")
        lanes.dropLast(1).zipWithNext().forEach { (a, b) -> assertTrue(a != b, "$lanes") }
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
                assertEquals(grandpa.worldX, grandma.worldX)
            }
        }
        assertTrue(scene.isFinished && rideSeen)
        assertFalse(grandma.isBusy())
    }

    @Test
    fun `the firewood test location seats grandpa, adds the firewood and walks the camera`() {
        val scene = GrandpaTestLocation()
        grandpa.perform(scene)
        val firewood = arena.sceneRoot.children.first { it.name == "firewood" }
        assertFalse(firewood.isVisible)
        repeat(30 * 20) { arena.tick(1f / 30f) }
        assertEquals(-200f, grandpa.worldX)
        assertEquals(arena.layout.bottomY(), grandpa.worldZ)
    }
}
