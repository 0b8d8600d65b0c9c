/*
 * The horse's creature, configured through setUp with "horse" and 0.6.
 */
package horse

import scene.Arena
import village.Creature
import village.setUp

/** The horse, a resident of the village. */
class HorseActor(arena: Arena) : Creature(arena) {
    init {
        setUp("horse", 0.6f)
    }
}
