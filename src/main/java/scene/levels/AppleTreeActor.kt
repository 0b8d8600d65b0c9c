/*
 * Builds the apple tree as a landscape component with a hidden apples companion, which is loaded
 * only when first asked for, and records which actor is using the tree. Attaching, checking and
 * detaching actors pass straight to the component's slot methods.
 */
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

    /** The actor that uses the tree now, if any. */
    var currentUser: SpineGaitActor? = null
        private set

    /** The apples in his hands, shown by the tree's scenes. */
    private val apples = LandscapeComponent(arena).also {
        it.name = "apples"
        it.folder = "tree"
        it.skinFolder = "tree"
        it.skeletons = arrayOf("apples.skel")
        it.isVisible = false
    }

    fun getApples(): SpineGaitActor = apples.also {
        // Loads and adds the apples only while they have no parent; otherwise the existing
        // component is returned as it is.
        if (it.parent == null) {
            it.load()
            it.addToScene()
        }
    }

    fun setUser(user: SpineGaitActor?) {
        currentUser = user
    }

    fun attach(actor: SpineGaitActor, slot: String, bone: String, x: Float, y: Float) = attachActor(actor, slot, bone, x, y)

    fun isAttached(actor: SpineGaitActor) = isChildAttached(actor)

    fun detach(actor: SpineGaitActor) = detachActorFromSlot(actor)
}
