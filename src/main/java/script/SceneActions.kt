package script

import location.Location

/** A script of actions an actor performs (a ride, a pig's part); its state events set states on the actor's hub. */
abstract class SceneActions(id: String) : Location(id) {
    class StateEvent(val name: String)
}
