/*
 * Base for scene events that build steps: complete() is finish(), and the name is getTypeName,
 * which is the class's simple name unless overridden.
 */
package actions

import action.Action
import scene.SceneEvent

/** An action that arranges the steps of its scene (inserting them into its queue) and completes. */
abstract class SequenceAction : Action(), SceneEvent {
    override val cancelled: Boolean
        get() = isCancelled

    fun getScript() = owner

    fun complete() = finish()

    open fun getTypeName(): String = javaClass.simpleName

    override fun getName() = getTypeName()
}
