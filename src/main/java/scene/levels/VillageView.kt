/*
 * Extends LandscapeView only to hand out the shared PathGraph as the village's map.
 */
package scene.levels

import landscapeview.LandscapeView
import yo.lib.mp.gl.landscape.core.LandscapeContext

/** The village's landscape view, which knows the village's map. */
class VillageView(context: LandscapeContext) : LandscapeView(context) {
    fun getVillage() = PathGraph
}
