package scripts

import action.AnimationAction

/** A gesture of the arms, where he stands. */
class GestureScript : AnimationAction("gesture")
