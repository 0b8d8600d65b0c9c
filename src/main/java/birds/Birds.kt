/*
 * A creature factory for birds, plus a counted flock that a bird joins through track and leaves
 * when its script finishes.
 */
package birds

import lanes.Lane
import scene.levels.VillageArena
import village.CreatureFactory
import village.Critter

/** The village's birds: they fly in, land in the backyard to peck, and fly off; a flock has room for [FLOCK_SIZE]. */
class BirdFactory(arena: VillageArena) : CreatureFactory(arena, "bird", Lane.Id.BACKYARD, "fly", "peck", 300f) {
    private val flock = ArrayList<Bird>()

    /**
     * There is room while fewer than FLOCK_SIZE birds are tracked.
     */
    fun hasRoom() = flock.size < FLOCK_SIZE

    /** The bird is one of the flock until its flight ends. */
    fun track(bird: Bird) {
        flock.add(bird)
        // Removal is tied to the bird's script finishing, so a bird counts towards the flock for
        // its whole flight.
        bird.script?.onFinished?.add { flock.remove(bird) }
    }

    companion object {
        const val FLOCK_SIZE = 5
        /**
         * Only these species may flock.
         */
        val FLOCKING = setOf("sparrow", "pigeon", "crow")
    }
}

/** A bird of a [species]. */
class Bird(private val birds: BirdFactory, val species: String) : Critter(birds) {
    /** It wears its species' feathers. */
    fun setup() {
        // The species name doubles as the skin name.
        skin = species
    }

    /** Birds of flocking species join the flock while it has room. */
    fun isFlockMember() = species in BirdFactory.FLOCKING && birds.hasRoom()
}
