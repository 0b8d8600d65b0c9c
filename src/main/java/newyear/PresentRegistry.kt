/*
 * Keeps the presents both in a list and on the arena's gift layer; a present's slot is an index
 * into the residents, which find turns back into a name.
 */
package newyear

import scene.levels.VillageArena
import village.Creature

/** The village's presents, each in the slot of the resident it is for (his place among the residents). */
class PresentRegistry(private val arena: VillageArena) {
    private val presents = ArrayList<Present>()

    /** Takes every present away, off the stage too. */
    fun clear() {
        // Each present is taken off the gift layer before the list is emptied.
        presents.forEach { arena.getGiftLayer().removeChild(it) }
        presents.clear()
    }

    /** The slot of [owner], -1 if he is none of the village's residents. */
    fun slotOf(owner: Creature) = arena.residents.indexOf(owner)

    /** Puts [present] under the tree, on the stage. */
    fun add(present: Present) {
        // Lists it and adds it to the gift layer, in that order.
        presents.add(present)
        arena.getGiftLayer().addChild(present)
    }

    /** Forgets [present]: it is being opened. */
    fun remove(present: Present) {
        // Only the list forgets it; the gift layer still holds it.
        presents.remove(present)
    }

    /** The present for the resident named [ownerName], if there is one still unopened (an opened one is disposed). */
    fun find(ownerName: String) = presents.firstOrNull { !it.isDisposed && arena.residents.getOrNull(it.slot())?.name == ownerName }

    /**
     * A slot of -1 or past the end of the residents gives null, so such a present never matches;
     * the first match in insertion order wins.
     */
    fun findFor(ownerName: String) = find(ownerName)
}
