/*
 * A scene that plays one animation action on its actor, ufo/default unless another name is set.
 */
package ufo

import action.AnimationAction
import location.Location

/** Grandpa taken up by the UFO and put down again: he plays the abduction's animation. */
class AbductionScript(id: String) : Location(id) {
    private var animationName = "ufo/default"

    /**
     * This must be set before the scene starts, because doStart reads the name once.
     */
    fun setAnimationName(value: String) {
        animationName = value
    }

    override fun doStart() = addAction(AnimationAction(animationName))
}
