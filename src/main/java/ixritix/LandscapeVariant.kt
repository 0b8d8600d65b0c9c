package ixritix

import walk.Gait

/** A variant of an actor (a costume, a mode) with its own animation folder and, when set, its own gait. */
class LandscapeVariant(val name: String, var gait: Gait? = null)
