/*
 * The dog creature, which wanders as its day, and a dig scene where it finds and carries off an
 * item.
 */
package dogs

import location.Location
import scene.Arena
import village.Creature
import village.setUp
import walk.WanderScript
import walk.loop
import walk.walkTo

/** The dog, a resident of the village. */
class Dog(arena: Arena) : Creature(arena) {
    init {
        setUp("dog", 0.5f)
    }

    /** The dog's day: it walks about the village and idles, on and on. */
    fun roam() = beginDay { WanderScript("dog_day", -1) }
}

/** The dog digs where it stands, finds its item (a bone, unless set), shows it and carries it off. */
class DogDigScript : Location("dog_dig") {
    /**
     * Must be set before start, since doStart builds the animation name from it.
     */
    private var item = "bone"

    fun setItem(value: String) {
        item = value
    }

    override fun doStart() {
        val dog = getActor()
        playAnim("dig/start")
        loop("dig/dig", 3)
        // Each item needs its own find animation, such as "dig/find_bone".
        playAnim("dig/find_$item")
        // The item is added only after the find animation plays.
        addCallback { dog.addItem(item) }
        walkTo(dog.edgeX(dog.direction))
    }
}
