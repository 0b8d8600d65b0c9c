/*
 * Holds a gait's settings as plain fields. Since NaN never equals itself, readers must test
 * speedFactor and stepLength with isNaN() to tell whether the default applies.
 */
package walk

/**
 * A way of moving. NaN speed factor and step length defer to the actor's defaults; animName and prefix, when
 * set, replace and prefix the animation names the actor plays.
 */
class Gait(val name: String) {
    var speedFactor = Float.NaN
    var stepLength = Float.NaN
    var animName: String? = null
    var prefix: String? = null
    var startFrame = 0
    var endFrame = 0
    var startPhase = 0f
    var endPhase = 0f
    var isLooping = true
    var isAdditive = false
}
