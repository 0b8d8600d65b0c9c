/*
 * Pairs an animation's name with whether that animation loops.
 */
package ixritix

data class AnimationRecord(val name: String, val loop: Boolean)
