package app.village

import ixritix.SpineGaitActor

// Names the village's scenes give to SpineGaitActor's own members.

fun SpineGaitActor.playTrack(track: Int, name: String, loop: Boolean, queue: Boolean) = playAnimation(track, name, loop, queue)
