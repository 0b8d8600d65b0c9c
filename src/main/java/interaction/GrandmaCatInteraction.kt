/*
 * A pair interaction with a gap of 50. Both sides keep the default hooks: grandma's from
 * "cat_play", the cat's from "grandma_play".
 */
package interaction

import village.Creature

/** Grandma plays with the cat, which comes to her and plays along. */
class GrandmaCatInteraction(grandma: Creature, cat: Creature) : PairInteraction(grandma, cat, "cat_play_grandma", 50f) {
    inner class GrandmaPart : Side(first, "cat_play")
    inner class CatPart : Side(second, "grandma_play")
}
