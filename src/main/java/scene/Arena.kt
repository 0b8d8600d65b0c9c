/*
 * Creates the scene root once and attaches it under the view's root.
 */
package scene

import landscapeview.LandscapeView
import rs.lib.mp.pixi.Container

/** Where the scenes play: a landscape view with the scene root that actors and props are added to. */
open class Arena(val landscapeView: LandscapeView = LandscapeView()) {
    val sceneRoot = Container()

    init {
        // Done at construction, so anything added to sceneRoot is in the view.
        landscapeView.root.addChild(sceneRoot)
    }
}
