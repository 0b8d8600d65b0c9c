/*
 * Non-interactive snow angels landscape actor using grandpa's assets and its idle animation, with
 * z-order updates on; addToScene adds it directly under the arena's scene root.
 */
package app.village

import scene.Arena
import scene.LandscapeComponent

class SnowAngelsActor(arena: Arena): LandscapeComponent(arena) {
    init {
        setName("snow_angels")
        setFolder("grandpa")
        setSkinFolder("grandpa")
        setSkeletons(arrayOf("snow_angels.skel"))
        setAnimationName("idle")
        scale = 0.78124994f
        setInteractive(false)
        setZOrderUpdateEnabled(true)
    }

    override fun addToScene() {
        arena.sceneRoot.addChild(this)
    }
}
