/*
 * Tests LevelActions, the village's debug table, which starts a scene on an actor by option name.
 * Each option is run in a fresh populated arena and checked for who now performs, then ticked for
 * 120 s; other tests cover unknown options, flag bits passed to private starters by reflection,
 * season-dependent choices, the present option and a full day start. performers() finds who runs a
 * script among residents and landscape components.
 */
package scene.levels

import app.village.GrandpaWinterFishingScene
import grandfather.GrandpaFishingScript
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.params.ParameterizedTest
import org.junit.jupiter.params.provider.MethodSource
import org.junit.jupiter.api.Test
import scene.LandscapeComponent
import village.Creature
import yo.lib.mp.gl.landscape.core.LandscapeContext

/** The village's debug table: every option starts its scene on its actor, through LevelActions as the start calls it. */
class LevelActionsTest {
    /**
     * The season and the sun are set on the context before populate, so the arena is built for
     * that season.
     */
    private fun arena(season: String = "summer") = VillageArena(LandscapeContext().also { it.season = season; it.updateSun() }).also { it.populate() }

    /** Who runs a scene now, among the arena's residents, passers-by and components. */
    private fun performers(arena: VillageArena) = (arena.residents + arena.sceneRoot.children.filterIsInstance<LandscapeComponent>()).distinct()
        .filter { (it as? Creature)?.getCurrentScript() != null || it.runningScript != null }.map { it.name }

    @ParameterizedTest
    @MethodSource("options")
    fun `each option starts its scene on its actor and plays 120 s without a fault`(option: String, actor: String) {
        val arena = arena()
        // The caller name is chosen from the option alone; the provider's actor column is used
        // only in the check below.
        val name = when (option) {
            "swings", "figure_skate", "cup", "ski", "human_skin" -> "grandma"
            "butterfly" -> "cat"
            "football" -> "animal"
            else -> "grandpa"
        }
        assertTrue(LevelActions(arena).runNamedAction(name, option))
        // Option "1" must leave nobody performing, human_skin changes grandma's skin, and the two
        // flyers are checked by their running scripts.
        when (option) {
            "1" -> assertEquals(emptyList<String>(), performers(arena))
            "human_skin" -> assertEquals(Creature.HUMAN_SKIN, arena.grandma.skin)
            "witch" -> assertTrue(arena.witch.runningScript is yaga.scene.WitchFlyThrough)
            "baba_yaga" -> assertTrue(arena.babaYaga.runningScript is yaga.scene.YagaFlyThrough)
            else -> assertTrue(actor in performers(arena), "${performers(arena)}")
        }
        // 120 s in 1/30 s steps; any exception fails the test.
        repeat(30 * 120) { arena.tick(1f / 30f) }
    }

    @Test
    fun `an unknown or null option starts nothing and says so, an option for an actor it does not serve starts nothing`() {
        val arena = arena()
        val actions = LevelActions(arena)
        // Unknown and null options return false; "swings" for the dog and "football" for the cow
        // return true yet start nothing.
        assertFalse(actions.runNamedAction("grandpa", "juggling"))
        assertFalse(actions.runNamedAction("grandpa", null))
        assertTrue(actions.runNamedAction("dog", "swings"))
        assertTrue(actions.runNamedAction("cow", "football"))
        assertEquals(emptyList<String>(), performers(arena))
    }

    /** Calls LevelActions' private starter [name] with [flags]. */
    private fun start(actions: LevelActions, name: String, flags: UInt) =
        LevelActions::class.java.declaredMethods.first { it.name.startsWith("$name-") && it.parameterCount == 1 }.apply { isAccessible = true }.invoke(actions, flags.toInt())

    @Test
    fun `flag bit 0 brings the dog in to play, without it the dog waits, grandma's cat game needs flags of exactly 1`() {
        val arena = arena()
        // Flags 1 start the dog's stick fetch, and flags 0 make it wait.
        start(LevelActions(arena), "startDogPlay", 1u)
        assertEquals("DogStickFetchScript", arena.dog.getCurrentScript()!!.javaClass.simpleName)
        start(LevelActions(arena), "startDogPlay", 0u)
        assertEquals("DogWaitScript", arena.dog.getCurrentScript()!!.javaClass.simpleName)

        // Flags 3 start grandma's part but not the cat's; only flags of exactly 1 start the cat
        // too.
        start(LevelActions(arena), "startGrandmaCatPlay", 3u)
        assertEquals("cat_play_grandma", arena.grandma.getCurrentScript()!!.getName())
        assertFalse(arena.cat.getCurrentScript()?.getName() == "cat_play_grandma")
        start(LevelActions(arena), "startGrandmaCatPlay", 1u)
        assertEquals("cat_play_grandma", arena.cat.getCurrentScript()!!.getName())
    }

    @Test
    fun `the season chooses the birds, the artist's kinds and the fishing`() {
        for (season in listOf("summer", "winter")) {
            val species = HashSet<String>()
            val folders = HashSet<String>()
            // Forty arenas per season, so a season-only bird or folder shows up if the picks vary.
            repeat(40) {
                val arena = arena(season)
                LevelActions(arena).runNamedAction("grandpa", "sparrow")
                species += arena.sceneRoot.children.filterIsInstance<birds.Bird>().map { it.species }
                LevelActions(arena).runNamedAction("grandpa", "artist")
                folders += arena.grandpa.trackAnimNames[0].substringBeforeLast('/')
            }
            // Bullfinches and the artist/winter folder appear only in winter, and fishing uses the
            // winter scene then.
            assertEquals(season == "winter", "bullfinch" in species, "$species")
            assertEquals(season == "winter", "artist/winter" in folders, "$folders")
            val arena = arena(season)
            LevelActions(arena).runNamedAction("grandpa", "fish")
            val fishing = arena.grandpa.getCurrentScript()
            assertTrue(if (season == "winter") fishing is GrandpaWinterFishingScene else fishing is GrandpaFishingScript)
        }
    }

    @Test
    fun `option 2 refills the present registry with one present, from grandma`() {
        val arena = arena()
        repeat(2) {
            // Running option 2 twice still leaves exactly one present, grandma in the registry and
            // no cow.
            LevelActions(arena).runNamedAction("grandma", "2")
            assertTrue(arena.actorRegistry.find("grandma") != null)
        }
        assertEquals(1, arena.sceneRoot.children.count { it is newyear.Present })
        assertNull(arena.actorRegistry.find("cow"))
    }

    @Test
    fun `in a named run the others live their day, the flyers wait to fly, seconds are seconds`() {
        val arena = arena()
        LevelActions(arena).runNamedAction("grandma", "2")
        val present = arena.grandma.getCurrentScript()
        // After a named run, startDay gives the others their day but keeps grandma's present
        // script, and starts both flyers' scripts.
        arena.startDay()
        assertTrue(arena.grandpa.getCurrentScript() is app.village.GrandpaWanderScript && arena.grandma.getCurrentScript() === present)
        assertTrue(arena.witch.runningScript != null && arena.babaYaga.runningScript != null)
        repeat(30 * 300) { arena.tick(1f / 30f) }
        // 9000 steps of 1/30 s add up to 300 s of arena time within 1e-4.
        assertEquals(300.0, arena.timeSeconds, 1e-4)
    }

    companion object {
        /**
         * Each option maps to the actor name expected among the performers; "1" and human_skin map
         * to empty because they are checked in other ways.
         */
        private val expected = mapOf("gorynych" to "dragon", "snowman" to "grandpa", "dog_under_snow" to "dog", "sunbathe" to "grandpa", "horse_run" to "horse", "cow_figure_skate" to "cow", "artist" to "grandpa", "bucket" to "grandpa", "pair_figure_skate" to "grandpa", "dragon" to "dragon", "guitar" to "grandpa", "snow_angels" to "grandpa", "test_cat" to "cat", "test_pig" to "pig", "kennel" to "dog", "ufo_alien" to "ufo", "tractor" to "tractor", "test_grandma" to "grandma", "test_grandpa" to "grandpa", "pigeon" to "bird", "rocket" to "pig", "scythe" to "grandpa", "swings" to "grandpa", "cat" to "cat", "firefly" to "insect", "grandma_cat_play" to "grandma", "tamburin" to "grandpa", "pig_ski" to "pig", "ufo_cat" to "cat", "watering_can" to "grandma", "coffee_cup" to "pig", "patty_cake" to "grandpa", "dragonfly" to "dragonfly", "pullups" to "grandpa", "figure_skate" to "grandma", "sled_ride" to "grandpa", "1" to "", "2" to "grandma", "axe" to "grandpa", "bug" to "bug", "cow" to "cow", "cup" to "grandma", "dog" to "dog", "ski" to "grandma", "butterfly" to "cat", "bone" to "dog", "book" to "grandpa", "cart" to "horse", "clew" to "grandma", "duck" to "grandpa", "fish" to "grandpa", "kite" to "grandpa", "milk" to "grandma", "mona" to "grandpa", "sled" to "grandpa", "tree" to "grandpa", "yoga" to "grandpa", "cat_roof" to "cat", "bench" to "grandpa", "horse" to "horse", "mouse" to "mouse", "photo" to "grandpa", "santa" to "santa", "spade" to "grandpa", "stork" to "stork", "sugar" to "grandpa", "turns" to "grandpa", "witch" to "witch", "human_skin" to "", "baba_yaga" to "baba_yaga", "cat_under_snow" to "cat", "grandpa_swim" to "grandpa", "grandma" to "grandma", "grandpa" to "grandpa", "football" to "pig", "bunny_easter" to "bunny", "ufo_flight" to "ufo", "balalayka" to "grandpa", "snowball" to "grandpa", "mushroom" to "grandpa", "dog_play" to "grandpa", "stork_baby" to "stork", "ufo_grandpa" to "grandpa", "cat_boots" to "cat", "cat_fight" to "cat", "workout" to "grandpa", "pig_chase" to "grandpa", "sausage" to "grandpa", "grandma_swim" to "grandma", "grandma_yoga" to "grandma")

        @JvmStatic
        fun options() = expected.map { org.junit.jupiter.params.provider.Arguments.of(it.key, it.value) }
    }
}
