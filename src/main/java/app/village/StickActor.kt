/*
 * Stick landscape actor loaded from grandpa's folders with its "animation" clip; addToScene adds
 * it straight to the arena's scene root.
 */
package app.village

import scene.Arena
import scene.LandscapeComponent

class StickActor(arena: Arena): LandscapeComponent(arena) {
    init {
        setName("stick")
        setFolder("grandpa")
        setSkinFolder("grandpa")
        setSkeletons(arrayOf("stick.skel"))
        setAnimationName("animation")
        setScale(0.78124994f)
    }

    override fun addToScene() {
        arena.sceneRoot.addChild(this)
    }
}
