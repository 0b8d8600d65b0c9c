package props

/** A prop an actor holds, by the name of its skeleton in his folder. */
class Prop(val name: String)
