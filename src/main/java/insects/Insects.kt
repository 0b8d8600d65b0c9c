/*
 * A critter factory for meadow insects, with move "fly", pause "sit" and 120. Each Insect prefixes
 * those with its kind's lowercase name, so a MOTH moves with "moth/fly" and pauses with
 * "moth/sit".
 */
package insects

import lanes.Lane
import scene.levels.VillageArena
import village.CreatureFactory
import village.Critter

/** The meadow's insects: they fly, and sit when they stop. */
class InsectFactory(arena: VillageArena) : CreatureFactory(arena, "insect", Lane.Id.MEADOW, "fly", "sit", 120f) {
    /**
     * Asks the arena's context whether it is night.
     */
    fun isNight() = arena.context.isNight()
}

/** An insect of a [kind]: it flies and sits in its kind's animations. */
class Insect(factory: InsectFactory, val kind: Kind) : Critter(factory) {
    enum class Kind { FIREFLY, MOTH, BUTTERFLY }

    override val move: String
        get() = "${kind.name.lowercase()}/${factory.move}"
    override val pause: String
        get() = "${kind.name.lowercase()}/${factory.pause}"
}
