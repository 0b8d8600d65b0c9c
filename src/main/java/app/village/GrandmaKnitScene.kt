/*
 * Runs a knitting scene on grandma's bench. doStart shows the bench and links a KnitInteraction
 * between the bench actor and the village cat. Each time the action queue drains, onQueueEmpty
 * either restarts that interaction or queues one more knitting loop. After more than maxKnitCount
 * loops, finishKnitting queues an ending chosen once per scene, hides the bench, runs a loader
 * script and finishes. The nested spawner anchors the scene at grandma's bench seat.
 */
package app.village

import actions.FinishAction
import bench.BenchController
import cat.CatActor
import location.LoaderScript
import grandma.GrandmaBenchScene
import interaction.KnitInteraction
import scene.SceneEvent
import script.ScriptDescriptor
import world.CharacterId
import scene.levels.LoaderActor
import kotlin.random.Random

class GrandmaKnitScene : GrandmaBenchScene("grandma_knit") {
    private var knitCount: Int = 0
    private lateinit var knitInteraction: KnitInteraction
    private var maxKnitCount: Int = 10
    /**
     * Drawn once at construction with a 0.5 chance; when true, finishKnitting plays the "fatality"
     * ending instead of "end".
     */
    private var fatalEnding = Random.nextFloat() < 0.5

    override fun onQueueEmpty() {
        // Until the interaction reaches FINISH, the cat is given the item if it lacks it; if the
        // cat then holds it, the interaction restarts and no knitting loop is queued this time.
        if (knitInteraction.getPhase() != KnitInteraction.Phase.FINISH) {
            val itemId = knitInteraction.getItemId()
            if (!cat.hasItem(itemId)) {
                cat.addItem(itemId)
            }
            // check throws IllegalStateException when the bench actor does not hold the same item.
            check(getBenchActor().getHeldItem() == itemId)
            if (cat.getHeldItem() == itemId) {
                startInteraction(knitInteraction)
                return
            }
        }
        addAnimation("bench/knitting/default")
        // The count starts at 0 and the test is strictly greater, so with maxKnitCount 10 the 11th
        // queued loop triggers finishKnitting.
        knitCount += 1
        if (knitCount > maxKnitCount) {
            finishKnitting()
        }
    }

    override fun isLookAroundAllowed(baseAnim: String): Boolean {
        return false
    }

    private fun finishKnitting() {
        addAnimation(if (fatalEnding) "bench/knitting/fatality" else "bench/knitting/end")
        addAnimation(BENCH_HIDE_ANIM)
        val screen = LoaderActor()
        screen.setExclusive(true)
        addScript(LoaderScript(screen))
        addAction(FinishAction())
    }

    override fun doStart() {
        getBenchActor().cancelActions()

        // State 1 marks that the bench intro has played, so a restarted scene skips the show and
        // start animations.
        if (!hasState(1)) {
            addAnimation(BENCH_SHOW_ANIM)
            addAnimation("bench/knitting/start")
        }
        setState(1)
        // knitInteraction is lateinit and onQueueEmpty reads it, so doStart must run before the
        // queue first empties.
        knitInteraction = KnitInteraction(getBenchActor(), cat)
        getBenchActor().setInteraction(knitInteraction)
    }

    private val cat: CatActor
        private get() = getVillage().getCat()

    class GrandmaKnitSpawner : ScriptDescriptor() {
        init {
            setWeight(34)
            setPositionX(BenchController.getSeatPositions().getValue(CharacterId.GRANDMA).toFloat())
            setRange(65F)
            setExclusive(true)
        }

        override fun createScript(): SceneEvent {
            return GrandmaKnitScene()
        }
    }

    companion object {
        private const val BENCH_SHOW_ANIM: String = "bench/start"
        private const val BENCH_HIDE_ANIM: String = "bench/end"
    }
}
