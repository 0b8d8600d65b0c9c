/*
 * Subclasses map a walking angle to an animation name, returning null where none exists.
 */
package walk

/** The walks of an actor carrying something: the animation for a walking angle, none where the set has no walk. */
abstract class WalkAnimationSet(val name: String) {
    abstract fun getWalkAnimation(dir: Int): String?
}
