/*
 * Holds an animation name with its play options: no loop, speed 1 and no mix by default.
 */
package gait

class AnimationParams(val name: String, val loop: Boolean = false, val speed: Float = 1f, val mixDuration: Float = 0f)
