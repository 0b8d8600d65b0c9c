/*
 * LoaderScript calls createScript once its load is done, to get the scene it then plays.
 */
package landscape

import location.Location

/** Someone's visit to a place or a thing of the village: whether it may begin now, and the scene it plays. */
interface SceneVisitor {
    fun canStart(): Boolean

    fun createScript(): Location
}
