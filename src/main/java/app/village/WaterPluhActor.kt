/*
 * Water landscape actor loaded from grandpa's folders, playing its "animation" clip; addToScene
 * adds it directly to the arena's scene root.
 */
package app.village

import scene.Arena
import scene.LandscapeComponent

class WaterPluhActor(arena: Arena): LandscapeComponent(arena) {
    init {
        setName("water_pluh")
        setFolder("grandpa")
        setSkinFolder("grandpa")
        setSkeletons(arrayOf("water_pluh.skel"))
        setAnimationName("animation")
        setScale(0.78124994f)
    }

    override fun addToScene() {
        arena.sceneRoot.addChild(this)
    }
}
