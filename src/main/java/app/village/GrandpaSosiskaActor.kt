/*
 * Sets up grandpa's "sosiska" landscape component with its skeleton, folders, bounds animation and
 * scale, and attaches it directly to the arena's scene root.
 */
package app.village

import scene.Arena
import scene.LandscapeComponent

class GrandpaSosiskaActor(arena: Arena) :  LandscapeComponent(arena) {
    init {
        this.setName("sosiska")
        this.setFolder("grandpa")
        this.setSkinFolder("grandpa")
        this.setSkeletons(arrayOf("sosiska.skel"))
        this.setBoundsAnimation("animation")
        this.setScale(0.78124994f)
    }

    override fun addToScene() {
        this.arena.sceneRoot.addChild(this)
    }
}
