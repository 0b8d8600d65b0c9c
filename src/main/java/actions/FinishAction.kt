package actions

import action.Action

/** Ends the scene where the queue reaches it. */
class FinishAction : Action() {
    override fun onStart() {
        owner.finish()
        finish()
    }
}
