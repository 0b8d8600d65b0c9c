/*
 * Adds fixed spots and a start barrier to Interaction. dir and x are taken from first at
 * construction, with x clamped so both spots fit inside the path edges by MARGIN. Every Side joins
 * waiting when made. Its opening queues a barrier action that removes its own side and finishes
 * once waiting is empty, and the scene's finish also removes the side so a partner isn't left
 * waiting.
 */
package interaction

import action.Action
import location.ActivityScene
import location.Location
import motion.Direction
import scene.levels.PathGraph
import village.Creature

/**
 * Two residents face to face on a lane: the first at startX facing direction, the second [gap] ahead of him facing
 * back. Each side walks to its spot, waits there until every side made so far has come (or its script has ended), then
 * plays.
 */
abstract class PairInteraction(first: Creature, second: Creature, private val name: String, private val gap: Float) :
    Interaction(first, second) {
    private val dir = first.direction
    /**
     * The range is [gap - EDGE_X + 150, EDGE_X - 150 - gap], so the second's spot, gap ahead,
     * stays within bounds. If gap + 150 exceeds EDGE_X the range is empty and coerceIn throws.
     */
    private val x = first.worldX.coerceIn(gap - PathGraph.EDGE_X + MARGIN, PathGraph.EDGE_X - MARGIN - gap)
    private val waiting = HashSet<Side>()

    override fun name() = name

    override fun direction() = dir

    override fun startX() = x


    /** Puts both on their spots at once, facing each other. */
    override fun prepare() {
        for (actor in listOf(first, second)) {
            actor.setLayerId(layerId())
            actor.worldX = spotX(actor)
            actor.direction = facing(actor)
        }
    }

    /**
     * For example, x 0 facing right with gap 50 puts the second at 50.
     */
    private fun spotX(actor: Creature) = if (actor === first) x else x + Direction.sign(dir) * gap

    private fun facing(actor: Creature) = if (actor === first) dir else Direction.opposite(dir)

    /** One resident's side, its animations from [folder]. */
    open inner class Side(actor: Creature, folder: String) : Part(actor, this@PairInteraction, folder) {
        init {
            waiting.add(this)
        }

        // An identity check against first.
        val isFirst: Boolean
            get() = actor === first

        override val rounds: Int
            get() = this@PairInteraction.rounds

        override fun place() = ActivityScene.spot(spotX(actor), layerId())

        override fun facing(): Int? = facing(actor)

        override fun opening(scene: Location) {
            // Removes the side even if its barrier action never starts, e.g. when the scene ends
            // early.
            scene.addFinishListener { waiting.remove(this) }
            scene.addAction(object : Action() {
                // The wait is looked at from the next tick on, when the partner's part is made too.
                override fun onStart() {
                    waiting.remove(this@Side)
                }

                override fun onTick(dt: Float) {
                    // Finishes once every side made so far has arrived or ended.
                    if (waiting.isEmpty()) finish()
                }
            })
            super.opening(scene)
        }
    }

    companion object {
        private const val MARGIN = 150f
    }
}
