/*
 * Builds the visitor's skeleton setup from its name: named santa, it loads santa/santa.skel at
 * half scale.
 */
package newyear

import scene.Arena
import village.Passerby

/** The New Year's visitor who walks through the village: Grandfather Frost, or, named "santa", Santa Claus. */
class Moroz(arena: Arena, name: String = "moroz") : Passerby(arena) {
    init {
        this.name = name
        folder = name
        skinFolder = name
        skeletons = arrayOf("$name.skel")
        scale = 0.5f
    }
}
