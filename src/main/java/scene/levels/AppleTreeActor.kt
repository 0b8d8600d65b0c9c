package scene.levels

import ixritix.SpineGaitActor
import scene.Arena
import scene.LandscapeComponent

/** The apple tree by grandpa's house; actors hang on its branches. */
class AppleTreeActor(arena: Arena) : LandscapeComponent(arena) {
    init {
        name = "apple_tree"
        folder = "tree"
        skinFolder = "tree"
        skeletons = arrayOf("apple_tree.skel")
        scale = 0.78124994f
    }

    fun attach(actor: SpineGaitActor, slot: String, bone: String, x: Float, y: Float) = attachActor(actor, slot, bone, x, y)

    fun isAttached(actor: SpineGaitActor) = isChildAttached(actor)

    fun detach(actor: SpineGaitActor) = detachActorFromSlot(actor)
}
