/*
 * Copies only the actor's x, shows the component, adds it to the scene and finishes within the
 * same start.
 */
package actions

import action.Action
import scene.LandscapeComponent

/** Brings a component (a prop, a visitor from the sky) onto the stage, shown, above the scene's actor. */
class SceneComponent(private val component: LandscapeComponent) : Action() {
    override fun onStart() {
        component.worldX = getTargetActor().worldX
        component.isVisible = true
        component.addToScene()
        finish()
    }
}
