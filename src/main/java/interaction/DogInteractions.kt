/*
 * Grandpa's three games with the dog, each a PairInteraction whose GrandpaPart queues his side.
 * The dog is seen only through shared flags and props: isThrown, hasCome, isFed and whether the
 * sausage is still on the stage. Each wait is a HoldAction bounded by WAIT, so he moves on after a
 * minute even if the dog does nothing. In the sausage and sugar games he calls end() at closing
 * before waiting, so the interaction stops running while the dog eats.
 */
package interaction

import app.village.GrandpaSosiskaActor
import app.village.StickActor
import location.Location
import motion.Direction
import scene.LandscapeComponent
import village.Creature
import walk.HoldAction

/** Puts [prop] on the stage at (x, z). */
private fun show(prop: LandscapeComponent, x: Float, z: Float) {
    // The prop is loaded before it is placed and added to the scene.
    prop.load()
    prop.worldX = x
    prop.worldZ = z
    prop.isVisible = true
    prop.addToScene()
}

/** The longest grandpa waits for the dog, in seconds. */
private const val WAIT = 60f

/**
 * Grandpa throws the stick for the dog, round by round; it lands [THROW] ahead of him, the dog fetches it and gives it
 * back, and he takes it.
 */
class DogStickInteraction(grandpa: Creature, dog: Creature) : PairInteraction(grandpa, dog, "play_dog_stick", 200f) {
    /**
     * One stick per interaction, reused each round.
     */
    val stick = StickActor(grandpa.arena)

    /** Thrown and not yet given back. */
    var isThrown = false

    /** Where a thrown stick lands. */
    fun landingX() = startX() + Direction.sign(direction()) * THROW

    inner class GrandpaPart : Side(first, "stick") {
        override fun round(scene: Location, i: Int) {
            scene.playAnim("stick/throw")
            // The stick appears and isThrown is set together, after the throw animation.
            scene.addCallback { show(stick, landingX(), first.worldZ); isThrown = true }
            // He waits while the stick is out, at most WAIT, then takes it.
            scene.addAction(HoldAction(null, WAIT) { isThrown })
            scene.playAnim("stick/take")
        }

        override fun closing(scene: Location) {
            super.closing(scene)
            // Removes the stick at the end; if it has no parent, nothing happens.
            scene.addCallback { stick.parent?.removeChild(stick) }
        }
    }

    companion object {
        const val THROW = 400f
    }
}

/** Grandpa puts a sausage on the ground before him and watches the dog eat it; it is gone once eaten. */
class DogSausageInteraction(grandpa: Creature, dog: Creature) : PairInteraction(grandpa, dog, "dog_eats_sausage", 200f) {
    val sausage = GrandpaSosiskaActor(grandpa.arena)

    /** The dog has eaten the sausage. */
    fun eaten() {
        sausage.parent?.removeChild(sausage)
    }

    inner class GrandpaPart : Side(first, "sausage") {
        override fun opening(scene: Location) {
            super.opening(scene)
            // The sausage is put 60 ahead of the pair's start in his facing, one further in z.
            scene.addCallback { show(sausage, startX() + Direction.sign(direction()) * 60f, first.worldZ + 1f) }
        }

        override fun closing(scene: Location) {
            // The game is over with his rounds, so the dog eats; he watches until it has eaten the sausage.
            scene.addCallback { end() }
            // He holds while the sausage is still on the stage, i.e. until eaten() has removed it
            // or WAIT runs out.
            scene.addAction(HoldAction("sausage/default", WAIT) { sausage.parent != null })
            // Removes the sausage here too, so it is gone even if the wait timed out.
            scene.addCallback { eaten() }
            super.closing(scene)
        }
    }
}

/** Grandpa feeds the dog lumps of sugar from his hand, one a round, once it has come; he stays until it has eaten. */
class DogSugarInteraction(grandpa: Creature, dog: Creature) : PairInteraction(grandpa, dog, "dog_eats_sugar", 80f) {
    /** The dog has come up to him and begs. */
    var hasCome = false

    /** The dog has eaten. */
    var isFed = false

    inner class GrandpaPart : Side(first, "sugar") {
        override fun opening(scene: Location) {
            super.opening(scene)
            // His rounds don't start until the dog has come, or until WAIT has passed.
            scene.addAction(HoldAction(null, WAIT) { !hasCome })
        }

        override fun round(scene: Location, i: Int) = scene.playAnim("sugar/feed")

        override fun closing(scene: Location) {
            // The game is over with his rounds, so the dog eats; he stays until it has.
            scene.addCallback { end() }
            // He holds until isFed is set, at most WAIT.
            scene.addAction(HoldAction(null, WAIT) { !isFed })
            super.closing(scene)
        }
    }
}
