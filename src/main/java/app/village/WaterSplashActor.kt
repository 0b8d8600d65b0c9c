/*
 * Water splash landscape actor from grandpa's folders, scaled smaller than its sibling actors;
 * addToScene puts it straight under the arena's scene root.
 */
package app.village

import scene.Arena
import scene.LandscapeComponent

class WaterSplashActor(arena: Arena): LandscapeComponent(arena) {
    init {
        setName("water_splash")
        setFolder("grandpa")
        setSkinFolder("grandpa")
        setSkeletons(arrayOf("water_splash.skel"))
        setAnimationName("animation")
        setScale(0.23437499f)
    }

    override fun addToScene() {
        arena.sceneRoot.addChild(this)
    }
}
