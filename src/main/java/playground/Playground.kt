/*
 * Finds the resident hanging from the apple tree.
 */
package playground

import scene.levels.VillageArena
import village.Creature

/** The yard's gymnastics: the apple tree, whose branch takes pull-ups and swings. */
class Playground(private val arena: VillageArena) {
    fun apparatus() = arena.appleTree

    /** The resident hanging on the apparatus, if any. */
    fun occupant(): Creature? = arena.residents.firstOrNull { apparatus().isAttached(it) }
}
