/*
 * Every man shares the man skeleton and folders and differs only in name.
 */
package people

import scene.Arena
import village.Creature

/** A man in the street. */
class ManActor(arena: Arena, name: String) : Creature(arena) {
    init {
        this.name = name
        folder = "man"
        skinFolder = "man"
        skeletons = arrayOf("man.skel")
    }
}
