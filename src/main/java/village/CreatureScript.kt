package village

/** A resident's script is a scene. */
typealias CreatureScript = location.Location
