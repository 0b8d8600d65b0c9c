/*
 * Grandpa's and grandma's games, each a PairInteraction with its own name and gap; most sides are
 * plain Sides that play their folder's start, default and end. The swing and pair skating move the
 * pair to their own lanes. Snow angels lay a snow cover at prepare and leave a print where each
 * lay at closing. Snowballs alternate throw and hit by round.
 */
package interaction

import app.village.GrandpaActor
import app.village.SnowAngelsActor
import lanes.Lane
import location.Location
import village.Creature

/** Grandma swings and grandpa pushes her. */
class SwingInteraction(grandpa: Creature, grandma: Creature) : PairInteraction(grandpa, grandma, "swing", 40f) {
    override fun layerId() = Lane.Id.TREE

    inner class GrandpaPart : Side(first, "swing/push")
    inner class GrandmaPart : Side(second, "swing/ride")
}

/** Grandpa and grandma skate as a pair on the frozen pond. */
class PairSkatingInteraction(grandpa: Creature, grandma: Creature) : PairInteraction(grandpa, grandma, "pair_figure_skate", 60f) {
    override fun layerId() = Lane.Id.MEADOW

    inner class GrandpaPart : Side(first, "skate_pair")
    inner class GrandmaPart : Side(second, "skate_pair")
}

/** They clap hands, face to face. */
class PattyCakeInteraction(grandpa: Creature, grandma: Creature) : PairInteraction(grandpa, grandma, "patty_cake", 50f) {
    inner class GrandpaPart : Side(first, "patty_cake")
    inner class GrandmaPart : Side(second, "patty_cake")
}

/** Grandpa takes photos of grandma, who poses for each. */
class PhotoInteraction(grandpa: Creature, grandma: Creature) : PairInteraction(grandpa, grandma, "photo", 150f) {
    inner class GrandpaPart : Side(first, "photo/camera")
    inner class GrandmaPart : Side(second, "photo/pose")
}

/** They lie down in the snow side by side and wave snow angels; each leaves an angel's print where it lay. */
class SnowAngelsInteraction(grandpa: Creature, grandma: Creature) : PairInteraction(grandpa, grandma, "snow_angels", 90f) {
    /** The snow cover is laid where they lie. */
    override fun prepare() {
        super.prepare()
        (first as? GrandpaActor)?.snowCover()?.let {
            it.worldX = startX()
            it.worldZ = first.worldZ - 1f
            it.addToScene()
        }
    }

    open inner class AngelSide(actor: Creature) : Side(actor, "snow_angels") {
        override fun closing(scene: Location) {
            // The print is placed where the actor is when the callback runs, after the rounds, and
            // ahead of the base closing animation.
            scene.addCallback {
                val print = SnowAngelsActor(actor.arena)
                print.load()
                print.worldX = actor.worldX
                print.worldZ = actor.worldZ
                print.addToScene()
            }
            super.closing(scene)
        }
    }

    inner class GrandpaPart : AngelSide(first)
    inner class GrandmaPart : AngelSide(second)
}

/** They throw snowballs at each other by turns: grandpa throws first, and whoever does not throw is hit. */
class SnowballInteraction(grandpa: Creature, grandma: Creature) : PairInteraction(grandpa, grandma, "snowball", 300f) {
    open inner class ThrowSide(actor: Creature) : Side(actor, "snowball") {
        /**
         * Round 0: grandpa (isFirst) compares true == true and throws, while grandma gets false ==
         * true and is hit. Round 1 swaps them.
         */
        override fun round(scene: Location, i: Int) = scene.playAnim(if ((i % 2 == 0) == isFirst) "snowball/throw" else "snowball/hit")
    }

    inner class GrandpaPart : ThrowSide(first)
    inner class GrandmaPart : ThrowSide(second)
}
