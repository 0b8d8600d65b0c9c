/*
 * Checks how interaction parts end, how a script's number picks its animations, and how grandpa,
 * grandma and the dog act together, all in a freshly populated village stepped thirty times a
 * second. part wraps a Part in an InteractionScript, sets whether it is mutual, and performs it on
 * one actor. Named actions from LevelActions start the dog games. The tests follow the track 0
 * names of both actors, the objects in the scene root and grandpa's activity. The last test passes
 * a present through the actor registry from grandma to grandpa and opens it during his day.
 */
package interaction

import app.village.GrandpaBench
import grandfather.GrandpaArtistScript
import grandmother.GrandmaPresentScenario
import human.InteractionScript
import location.Location
import newyear.Present
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import rs.core.MpLogger
import scene.levels.LevelActions
import scene.levels.VillageArena
import village.Creature

/** The interactions' parts, the scripts' kinds, and grandma's present for grandpa. */
class InteractionsTest {
    private val arena = VillageArena().also { it.populate() }
    private val grandpa = arena.grandpa
    private val grandma = arena.grandma

    /**
     * 0.1 s gives 3 ticks and one second gives 30, with any fraction of a tick dropped.
     */
    private fun tick(seconds: Float) = repeat((seconds * 30).toInt()) { arena.tick(1f / 30f) }

    /**
     * setMutual runs before perform, so the part is mutual or not from its first tick.
     */
    private fun part(actor: Creature, part: Part, mutual: Boolean) =
        InteractionScript(part).also { it.setMutual(mutual); actor.perform(it) }

    @Test
    fun `mutual parts end together, while a part that is not mutual plays on`() {
        val cake = PattyCakeInteraction(grandpa, grandma)
        val hers = part(grandma, cake.GrandmaPart(), true)
        val his = part(grandpa, cake.GrandpaPart(), true)
        tick(1f)
        // Cancelling her mutual part must end his within 3 ticks and stop the whole interaction.
        hers.cancel()
        tick(0.1f)
        assertTrue(his.isFinished)
        assertFalse(cake.isRunning)

        val angels = SnowAngelsInteraction(grandpa, grandma)
        val herAngel = part(grandma, angels.GrandmaPart(), false)
        val hisAngel = part(grandpa, angels.GrandpaPart(), false)
        tick(1f)
        herAngel.cancel()
        tick(0.1f)
        // When the parts are not mutual, his goes on after hers is cancelled, and it ends on its
        // own within 20 s without being cancelled.
        assertFalse(hisAngel.isFinished)
        tick(20f)
        assertTrue(hisAngel.isFinished && !hisAngel.isCancelled)
    }

    /** The animations [scene] has grandpa play on track 0 until it ends. */
    private fun played(scene: Location): List<String> {
        val names = ArrayList<String>()
        grandpa.perform(scene)
        while (!scene.isFinished) {
            names.add(grandpa.trackAnimNames[0])
            tick(0.1f)
        }
        return names.distinct()
    }

    @Test
    fun `a script's kind picks its animations`() {
        // The number passed picks the kind: bench 1 plays guitar, bench 3 reads a book, artist 0
        // paints, and artist 2 neither paints nor draws a portrait.
        assertTrue("bench/guitar/start" in played(GrandpaBench(1)))
        assertTrue(played(GrandpaBench(3)).containsAll(listOf("bench/book/start", "bench/book/default", "bench/book/end")))
        assertTrue("artist/paint" in played(GrandpaArtistScript(0)))
        assertTrue(played(GrandpaArtistScript(2)).none { it == "artist/paint" || it.startsWith("artist/portrait") })
    }

    @Test
    fun `the dog fetches each stick grandpa throws before he takes it, and eats the sausage before it is gone`() {
        val dog = arena.dog
        // runNamedAction returns true when it started the named action.
        assertTrue(LevelActions(arena).runNamedAction("dog", "dog_play"))
        val last = HashMap<Creature, String>()
        val game = ArrayList<String>()
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out, true))
        try {
            repeat(30 * 60) {
                arena.tick(1f / 30f)
                for (actor in listOf(grandpa, dog)) {
                    val name = actor.trackAnimNames[0]
                    // put returns the previous name, so a name is recorded only when it changes
                    // and is a stick animation. Within a tick grandpa is checked before the dog,
                    // and both feed the same list.
                    if (last.put(actor, name) != name && name.startsWith("stick/")) game.add(name.removePrefix("stick/"))
                }
            }
        } finally {
            System.setOut(stdout)
        }
        // Fourteen steps: a start, three rounds of throw, pick, give and take, then an end.
        assertEquals(listOf("start") + List(3) { listOf("throw", "pick", "give", "take") }.flatten() + "end", game)
        assertTrue("stick track 0: animation" in out.toString())

        assertTrue(LevelActions(arena).runNamedAction("grandpa", "sausage"))
        // The lambda scans the scene root for a child named sosiska each time it is called.
        val sausage = { arena.sceneRoot.children.any { it.name == "sosiska" } }
        var eating: String? = null
        repeat(30 * 60) {
            arena.tick(1f / 30f)
            // The snapshot is taken once, on the first tick the dog eats, and holds whether the
            // sausage is still there and what grandpa is doing.
            if (eating == null && dog.trackAnimNames[0] == "sausage/eat") eating = "${sausage()} ${grandpa.activity}"
        }
        assertEquals("true dog_eats_sausage", eating)
        assertFalse(sausage())
        assertNull(grandpa.activity)
    }

    @Test
    fun `grandpa feeds the dog sugar once it has come, and is still at it when it eats`() {
        val dog = arena.dog
        assertTrue(LevelActions(arena).runNamedAction("grandpa", "sugar"))
        val seen = LinkedHashSet<String>()
        var atEating: String? = null
        repeat(30 * 90) {
            arena.tick(1f / 30f)
            seen.add("grandpa " + grandpa.trackAnimNames[0])
            seen.add("dog " + dog.trackAnimNames[0])
            // Grandpa's activity is recorded on the first tick the dog eats sugar, and the sugar
            // feeding is expected to use dog_eats_sausage.
            if (atEating == null && dog.trackAnimNames[0] == "sugar/eat") atEating = "${grandpa.activity}"
        }
        val order = seen.toList()
        // The LinkedHashSet keeps the first appearance of each actor and animation pair, so
        // indexOf compares when each first happened.
        assertTrue(order.indexOf("dog sugar/beg") in 0 until order.indexOf("grandpa sugar/feed"), "$order")
        assertEquals("dog_eats_sausage", atEating)
        assertNull(grandpa.activity)
    }

    @Test
    fun `grandma brings her present to grandpa, and his day finds it and opens it`() {
        val registry = arena.actorRegistry
        val present = Present(arena)
        present.setState(Present.State.WAITING_FOR_UNWRAP)
        // The present is put in grandma's registry slot. After the scene it must be found under
        // grandpa and no longer under grandma.
        present.setSlot(registry.slotOf(grandma))
        registry.add(present)
        val scene = InteractionScript(GrandmaPresentScenario.Body(grandma, present))
        grandma.perform(scene)
        tick(30f)
        assertTrue(scene.isFinished)
        assertNull(registry.find("grandma"))
        assertSame(present, registry.find("grandpa"))
        // It must lie within 100 units of grandpa's x.
        assertTrue(kotlin.math.abs(present.worldX - grandpa.worldX) < 100f)

        MpLogger.rd = true
        // rd stays on only while his day plays, and the finally block turns it off even when a
        // tick throws.
        val opened = try {
            grandpa.beginDay()
            (1..300).map { arena.tick(0.1f); grandpa.trackAnimNames[0] }
        } finally {
            MpLogger.rd = false
        }
        assertTrue("gift/open_jaw" in opened)
        assertNull(registry.find("grandpa"))
        // Once opened, the present is gone from the registry and detached from any parent.
        assertNull(present.parent)
    }
}
