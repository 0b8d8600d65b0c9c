package walk

/** A walk to a point is the walk of ScriptWalkTo. */
typealias WalkToScript = ScriptWalkTo
