/*
 * Drives the village's animal scripts on the arena's clock and checks which animations they play
 * and where their actors end up. Each test gets a freshly populated arena. The play helper starts
 * a script on an actor and ticks the arena at 30 frames a second, recording each change of the
 * track-0 animation name, until the script finishes or the time limit passes. The tests filter the
 * recorded names by a prefix such as "dig/", so the idle or walk animations in between do not
 * change the expected sequence.
 */
package village

import dogs.DogDigScript
import insects.Insect
import location.Location
import motion.Direction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import scene.levels.DogStickFetchScript
import scene.levels.VillageArena
import storks.StorkChickScript
import storks.StorkFlightScript
import walk.UnderSnowScript

/** The animals' scripts, performed in the village and played on by its clock. */
class AnimalsTest {
    /**
     * JUnit creates a new instance of the class for each test method, so every test gets its own
     * arena, and hours or moved actors do not carry over between tests.
     */
    private val arena = VillageArena().also { it.populate() }

    /** Plays [scene] on [actor] until it ends or [seconds] pass; returns the animations it played on track 0, in order. */
    private fun play(actor: Creature, scene: Location, seconds: Float = 120f, during: () -> Unit = {}): List<String> {
        val played = ArrayList<String>()
        actor.perform(scene)
        var t = 0f
        while (!scene.isFinished && t < seconds) {
            // Only a change of name is recorded. An animation held over many frames appears once,
            // while a name that comes back after another, such as moth/fly, appears again.
            if (actor.trackAnimNames[0] != played.lastOrNull()) played.add(actor.trackAnimNames[0])
            // The during callback runs after the current animation is recorded and before the
            // clock moves, so a test can react to the frame just seen.
            during()
            // Each step advances 1/30 s. With the default 120 s the loop runs at most about 3600
            // ticks, and a script still running at that point is returned with what it played so
            // far.
            arena.tick(1f / 30f)
            t += 1f / 30f
        }
        return played
    }

    @Test
    fun `the dig finds the item it is set for, and the dog carries it off`() {
        val dig = DogDigScript().also { it.setItem("helmet") }
        val played = play(arena.dog, dig)
        assertTrue(dig.isFinished)
        assertEquals(listOf("dig/start", "dig/dig", "dig/find_helmet"), played.filter { it.startsWith("dig/") })
        assertEquals("helmet", arena.dog.getHeldItem())
        // Once the item is carried off, the dog is expected to stand exactly on the view's edge on
        // the side it faces.
        assertEquals(arena.dog.edgeX(arena.dog.direction), arena.dog.worldX)
    }

    @Test
    fun `by night the insects are night ones, and an insect flies and sits in its kind's animations before it leaves`() {
        // Hour 23, followed by updateSun, is expected to count as night for the insect factory.
        // The test sets noon back the same way at its end.
        arena.context.hour = 23f
        arena.context.updateSun()
        assertTrue(arena.insectFactory.isNight())
        val moth = Insect(arena.insectFactory, Insect.Kind.MOTH)
        val played = play(moth, CrossingScript())
        assertEquals(listOf("moth/fly", "moth/sit", "moth/fly"), played.filter { it.startsWith("moth/") })
        // When the crossing ends, the moth is expected to have left the arena's residents.
        assertFalse(moth in arena.residents)
        arena.context.hour = 12f
        arena.context.updateSun()
        assertFalse(arena.insectFactory.isNight())
    }

    @Test
    fun `a small animal starts just out of view behind it, and under the snow the dog crosses from 50 inside the edge to the mirror side`() {
        val bug = Critter(arena.bugFactory)
        val view = bug.visibleRange()
        // A critter facing left is expected to start at the view's max edge, and otherwise at its
        // min, which puts it behind its own direction of travel.
        assertEquals(if (bug.direction == Direction.LEFT) view.max else view.min, bug.worldX)
        val dog = arena.dog
        dog.direction = Direction.RIGHT
        // The dog is placed 50 units in from the edge behind it, moved by directionSign toward
        // where it faces. The test pins this at -750 and expects the dog to surface at 750, the
        // same distance in from the mirror edge.
        dog.worldX = dog.edgeX(Direction.opposite(dog.direction)) + dog.directionSign * 50f
        assertEquals(-750f, dog.worldX)
        val played = play(dog, UnderSnowScript())
        assertEquals(listOf("snow/dive", "snow/under", "snow/out"), played.filter { it.startsWith("snow/") })
        assertEquals(750f, dog.worldX)
    }

    @Test
    fun `the dog fetches the stick while the game runs`() {
        val game = interaction.DogStickInteraction(arena.grandpa, arena.dog)
        game.begin()
        game.isThrown = true
        var gives = 0
        val fetch = DogStickFetchScript(1u, game, this, "play_dog_stick")
        val played = play(arena.dog, fetch) {
            // gives is 0 only on the first frame showing stick/give, so game.end() is called
            // exactly once, while the fetch is still running.
            if (arena.dog.trackAnimNames[0] == "stick/give" && gives++ == 0) game.end()
        }
        assertTrue(fetch.isFinished)
        assertEquals(listOf("stick/pick", "stick/give"), played.filter { it.startsWith("stick/") })
        // After the game is ended and the fetch completes, the dog is expected to be left with no
        // activity.
        assertEquals(null, arena.dog.activity)
    }

    @Test
    fun `the stork chick begs in the nest while its parent flies, and sleeps once it has gone`() {
        val stork = arena.stork
        stork.nest().start()
        val chickScene = StorkChickScript(stork)
        stork.chick().play(chickScene)
        val flight = StorkFlightScript(stork)
        // This check runs on every frame of the adult's flight, so the chick must be begging the
        // whole time.
        val played = play(stork.adult(), flight) { assertEquals("beg", stork.chick().trackAnimNames[0]) }
        assertTrue(flight.isFinished)
        // Flying and idle frames are filtered out, so only the adult's visit to the nest is
        // compared.
        assertEquals(listOf("land", "feed", "take_off"), played.filter { it != "fly" && !it.startsWith("idle") })
        // After the flight, 60 ticks of 1/30 s (two seconds) are expected to be enough for the
        // chick's script to end with the chick asleep.
        repeat(60) { arena.tick(1f / 30f) }
        assertTrue(chickScene.isFinished)
        assertEquals("sleep", stork.chick().trackAnimNames[0])
    }
}
