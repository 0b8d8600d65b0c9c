/*
 * A passerby set up as the tractor, with its name, tractor folder, skeleton and a 0.6 scale.
 */
package tractors

import scene.Arena
import village.Passerby

/** The neighbour's tractor, which drives through the village along the road. */
class Tractor(arena: Arena) : Passerby(arena) {
    init {
        name = "tractor"
        folder = "tractor"
        skinFolder = "tractor"
        skeletons = arrayOf("tractor.skel")
        scale = 0.6f
    }
}
