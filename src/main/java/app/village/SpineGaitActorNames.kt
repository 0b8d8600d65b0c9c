/*
 * Extensions that forward to existing members under other names: playTrack to playAnimation, and
 * on Location, animations to the actor, actions to its descriptor, and playAnimation to playAnim.
 */
package app.village

import ixritix.SpineGaitActor
import location.Location

// Names the village's scenes give to SpineGaitActor's and Location's own members, where a member of that name
// would clash with another scene's own.

fun SpineGaitActor.playTrack(track: Int, name: String, loop: Boolean, queue: Boolean) = playAnimation(track, name, loop, queue)

val Location.animations
    get() = getActor()

val Location.actions
    get() = getActor().descriptor

fun Location.playAnimation(name: String) = playAnim(name)
