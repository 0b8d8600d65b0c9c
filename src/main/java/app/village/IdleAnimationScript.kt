/*
 * Scene ticks play one weighted random idle each until elapsedTime reaches duration, then the
 * scene finishes; subclasses supply the weights and names.
 */
package app.village

import chance.WeightedRandom

/** A scene of idle animations drawn by weight, one after another, for [duration] seconds. */
abstract class IdleAnimationScript(id: String) : GrandpaBaseScene(id) {
    open val duration = 30f

    abstract fun createIdleAnimations(): Array<Pair<Float, String>>

    override fun updateAnimation() {
        if (elapsedTime >= duration) return finish()
        // The options are rebuilt on every call, so a subclass can vary its weights between picks.
        playAnim(WeightedRandom(createIdleAnimations()).pick())
    }
}
