package walk

/** An animal's part of an interaction plays as a resident's does. */
typealias AnimalPartScript = human.InteractionScript
