/*
 * A Passerby with the dragon's asset folders and skeleton, drawn at 0.4 scale.
 */
package dragons

import scene.Arena
import village.Passerby

/** The dragon that flies over the village; its skin says which one ("dragon", or "zmey", the three-headed one). */
class Dragon(arena: Arena) : Passerby(arena) {
    init {
        name = "dragon"
        folder = "dragon"
        skinFolder = "dragon"
        skeletons = arrayOf("dragon.skel")
        scale = 0.4f
    }
}
