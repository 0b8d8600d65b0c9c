package ufo

import scene.Arena
import village.Passerby

/** The UFO that visits the village now and then: it flies across, or lands and lets its alien out. */
class UfoActor(arena: Arena) : Passerby(arena) {
    init {
        name = "ufo"
        folder = "ufo"
        skinFolder = "ufo"
        skeletons = arrayOf("ufo.skel")
        scale = 0.5f
    }
}
