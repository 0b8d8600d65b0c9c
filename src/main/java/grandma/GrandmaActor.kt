package grandma

import scene.Arena
import village.Creature

class GrandmaActor(arena: Arena) : Creature(arena) {
    init {
        name = "grandma"
        folder = "grandma"
        skinFolder = "grandma"
        skeletons = arrayOf("grandma.skel")
        scale = 0.78124994f
    }
}
