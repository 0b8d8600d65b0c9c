package cat

import scene.Arena
import village.Creature

/** The cat: a resident that plays with what it holds. */
class CatActor(arena: Arena) : Creature(arena) {
    init {
        name = "cat"
        folder = "cat"
        skinFolder = "cat"
        skeletons = arrayOf("cat.skel")
        scale = 0.5f
    }
}
