package app.village

import stage.Arena
import stage.LandscapeComponent

/**
 * Sets up its skeleton, bounds animation and scale once, at construction.
 */
class GrandpaSosiskaActor(arena: Arena) :  LandscapeComponent(arena) {
    init {
        this.setName("sosiska")
        this.setPrefix("grandpa")
        this.setSuffix("grandpa")
        this.setSlotNames(arrayOf("sosiska.skel"))
        this.setBoundsAnimation("animation")
        this.setScale(0.78124994f)
    }

    override fun attachToScene() {
        // Attaches itself directly to the scene's container.
        this.scene.container.addChild(this)
    }

    companion object
}
