package grandmother

import geom.Vector2
import interaction.Part
import location.Location
import newyear.Present
import village.Creature
import walk.ScriptWalkTo

/** Grandma's present for grandpa. */
object GrandmaPresentScenario {
    /** She picks up [present], carries it to grandpa and puts it down by him: then it is for him. */
    class Body(grandma: Creature, private val present: Present) : Part(grandma, null, "present") {
        /**
         * There are no rounds: she only picks the present up in opening and puts it down in
         * closing.
         */
        override val rounds = 0

        /**
         * She goes to the present's spot, one further in z than the present.
         */
        override fun place() = Vector2(present.worldX, present.worldZ + 1f)

        override fun opening(scene: Location) {
            super.opening(scene)
            // Hiding the present is queued after the base opening animation, so it vanishes as she
            // takes it.
            scene.addCallback { present.isVisible = false }
        }

        override fun closing(scene: Location) {
            val grandpa = scene.getGrandpa()
            // The side is the present's side of grandpa. For example, with grandpa at 0 and the
            // present at -200, side is -1 and she walks to -70.
            val side = if (present.worldX < grandpa.worldX) -1f else 1f
            scene.addAction(ScriptWalkTo(Vector2(grandpa.worldX + side * 70f, grandpa.worldZ + 1f)))
            scene.playAnim("present/put")
            // Positions are read when the callback runs, after the walk. In the example the
            // present lands at -70 + 35 = -35, between her and grandpa.
            scene.addCallback {
                present.worldX = actor.worldX - side * 35f
                present.worldZ = actor.worldZ
                present.isVisible = true
                // The present's slot becomes grandpa's slot in the registry, which is what makes
                // it his.
                present.setSlot(scene.getVillage().actorRegistry.slotOf(grandpa))
            }
        }
    }
}
