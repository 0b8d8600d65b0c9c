/*
 * The cat creature: it sets its asset folders and skeleton at construction and starts an endless
 * wander script as its day.
 */
package cat

import scene.Arena
import creature.Visitor
import village.Creature

/** The cat: a resident that plays with what it holds and visits the others. */
class CatActor(arena: Arena) : Creature(arena), Visitor {
    /**
     * Assets come from the "cat" folders, drawn at half scale.
     */
    init {
        name = "cat"
        folder = "cat"
        skinFolder = "cat"
        skeletons = arrayOf("cat.skel")
        scale = 0.5f
    }

    /** The cat's day: it walks about the village and idles, on and on. */
    fun live() = beginDay { walk.WanderScript("cat_day", -1) }
}
