/*
 * Default hooks for a resident's part: three rounds, no spot or facing, and opening, rounds and
 * closing that each queue one animation from the folder (start, default, end). Subclasses override
 * the hooks and often call super to keep the folder's animation.
 */
package interaction

import geom.Vector2
import location.Location
import village.Creature

/**
 * One resident's side of a scene with others, played by human.InteractionScript (walk.AnimalPartScript for an
 * animal): where he goes, the way he faces there, and the animations of his opening, rounds and closing, from
 * [folder]. Its [interaction], if any, begins when a part starts and is over when its first's part ends.
 */
abstract class Part(val actor: Creature, val interaction: Interaction?, val folder: String) {
    open val rounds: Int
        get() = 3

    open fun place(): Vector2? = null

    open fun facing(): Int? = null

    open fun opening(scene: Location) = scene.playAnim("$folder/start")

    open fun round(scene: Location, i: Int) = scene.playAnim("$folder/default")

    open fun closing(scene: Location) = scene.playAnim("$folder/end")
}
