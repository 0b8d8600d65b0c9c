/*
 * Cat scenes queued through walk helpers and callbacks. The wander script can add a fight with the
 * second cat, and three ScenarioScript bodies script the boots, roof and swing scenes.
 */
package cats

import lanes.Lane
import location.Location
import motion.Direction
import motion.ScenarioScript
import scene.levels.VillageArena
import village.Creature
import walk.ScriptWalkTo
import walk.WanderScript
import walk.loop
import walk.walkTo

/** The cat walks about; set up for a fight, it first walks up to the second cat, they fight, and the other runs off. */
class CatWalkScript(cat: Creature? = null) : WanderScript("cat_walk") {
    private var fight = false

    init {
        // An optional cat can be given at construction. Otherwise the actor is left as it was.
        cat?.let { setActor(it) }
    }

    fun setupFight() {
        fight = true
    }

    /**
     * The fight steps are queued after whatever the wander start queues.
     */
    override fun doStart() {
        super.doStart()
        // Without setupFight this is a plain wander.
        if (!fight) return
        val cat = getActor()
        val rival = getVillage().secondCat
        rival.load()
        rival.enterStage()
        // Sharing the cat's layer puts the rival on the same lane as the cat.
        rival.setLayerId(cat.layerId)
        // The rival appears 300 units ahead of where the cat faces and turns back towards it. The
        // cat walks to 80 short of it: cat at 100 facing +1 puts the rival at 400, and the cat
        // stops at 320.
        rival.worldX = cat.worldX + cat.directionSign * 300f
        rival.direction = Direction.invert(cat.direction)
        walkTo(rival.worldX - cat.directionSign * 80f)
        // The rival starts its fight loop only when the cat has arrived.
        addCallback { rival.playAnimation(0, "fight", loop = true) }
        loop("fight", 3)
        // The rival gets its own wander script, running off the edge in the direction the cat
        // faces.
        addCallback { rival.perform(WanderScript("cat_flee").also { it.add(ScriptWalkTo(rival.getEdgeX(cat.direction)).also { w -> w.setRunning(true) }) }) }
    }
}

/** The cat watches a butterfly, runs after it, jumps for it, misses, and walks off. */
class CatButterflyScript : Location("cat_butterfly") {
    override fun doStart() {
        val cat = getActor()
        // It watches for two loops, then runs 250 units ahead.
        loop("butterfly/watch", 2)
        walkTo(cat.worldX + cat.directionSign * 250f, run = true)
        playAnim("butterfly/jump")
        playAnim("butterfly/miss")
        // It walks off the edge it faces.
        walkTo(cat.edgeX(cat.direction))
    }
}

/** Puss in boots: the cat, in its boots, walks in above the road from the edge behind [direction], bows in the middle and walks out. */
object CatBootsScenario {
    class Body(private val direction: Int) : ScenarioScript.Body("cat_boots") {
        /**
         * Each call inside this block queues an action on the given scene.
         */
        override fun play(scene: ScenarioScript) = with(scene) {
            val cat = getActor()
            cat.direction = direction
            cat.setLayerId(Lane.Id.ABOVE_ROAD)
            // It starts at the edge opposite its walking direction, so it walks in from behind.
            cat.worldX = cat.edgeX(Direction.invert(direction))
            cat.setCostume("boots")
            // x 0 is the middle where it bows.
            walkTo(0f)
            playAnim("boots/bow")
            walkTo(cat.edgeX(direction))
            // The costume is cleared by the last queued step, after the walk out.
            addCallback { cat.setCostume(null) }
        }
    }
}

/** The cat walks to the house, climbs its roof, sits up there a while and jumps down. */
object CatRoofScenario {
    /**
     * The cat's height while it sits on the roof.
     */
    const val ROOF_Y = 260f

    class Body(private val arena: VillageArena) : ScenarioScript.Body("cat_roof") {
        override fun play(scene: ScenarioScript) = with(scene) {
            val cat = getActor()
            // It walks to the x of the home node.
            walkTo(arena.pathGraph.getNode(Location.HOME_NODE).getPosition().x)
            playAnim("roof/climb")
            // It is lifted only after the climb animation, and set back to 0 after the jump down.
            addCallback { cat.worldY = ROOF_Y }
            loop("roof/sit", 4)
            playAnim("roof/jump_down")
            addCallback { cat.worldY = 0f }
        }
    }
}

/** The cat walks to the swing under the apple tree, jumps on, swings, and jumps off. */
object CatSwingScenario {
    class Body(private val arena: VillageArena) : ScenarioScript.Body("cat_swing") {
        override fun play(scene: ScenarioScript) = with(scene) {
            // It walks to the apple tree's x, where the swing hangs.
            walkTo(arena.appleTree.worldX)
            playAnim("swing/jump_on")
            loop("swing/swing", 4)
            playAnim("swing/jump_off")
        }
    }
}
