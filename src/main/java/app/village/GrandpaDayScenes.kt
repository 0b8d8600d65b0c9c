/*
 * Grandpa's small scenes, each built in doStart as a run of queued actions. They walk him
 * somewhere (ScriptWait to a node or point, ScriptWalkTo to a point), play animations and loops
 * with a random count, and end with an IdleAction. GrandpaRoutine holds the shared walk, start,
 * loop and end sequence, so its subclasses only choose an animation prefix, a node and a season.
 * The spot, road, walk and talk scenes work out their targets when they start, from PathGraph's
 * lane spots or from the position of the one he visits.
 */
package app.village

import behavior.ScriptWait
import geom.Vector2
import lanes.Lane
import loop.AnimLoopAction
import motion.Direction
import scene.IdleAction
import scene.levels.PathGraph
import walk.ScriptWalkTo
import kotlin.random.Random

// The small scenes grandpa's day draws or starts besides his larger ones.

/** A routine at a place of the village: he walks to [node], starts, plays its loop a few times and ends. */
abstract class GrandpaRoutine(id: String, private val prefix: String, private val node: Int) : GrandpaBaseScene(id) {
    /**
     * The animation names come from the prefix, so a routine needs the "start", "default" and
     * "end" animations under its prefix.
     */
    override fun doStart() {
        addAction(ScriptWait(node))
        playAnim("$prefix/start")
        // nextInt's upper bound is exclusive, so the loop plays 3 to 6 times.
        addAction(AnimLoopAction("$prefix/default").also { it.setLoops(Random.nextInt(3, 7)) })
        playAnim("$prefix/end")
        addAction(IdleAction())
    }
}

/** On the swing in the backyard, out of the snow season. */
class GrandpaSwingScene : GrandpaRoutine("grandpa_swing", "swing", 11) {
    /**
     * Any season id other than "winter" allows the swing.
     */
    override fun isPickingSeason() = getSeasonId() != "winter"
}

/** On the trampoline in the backyard, out of the snow season. */
class GrandpaTrampoline : GrandpaRoutine("grandpa_trampoline", "trampoline", 12) {
    override fun isPickingSeason() = getSeasonId() != "winter"
}

/** At the gym bars by the bench. */
class GrandpaGymScene : GrandpaRoutine("grandpa_gym", "gym", 24)

/** His rare turn, in front of everyone above the road. */
class GrandpaSpecialScript : GrandpaRoutine("grandpa_special", "special", 35)

/** He stretches ([kind] is the routine), then stands idle again. */
class GrandpaStretch(private val kind: Int) : GrandpaBaseScene("grandpa_stretch_$kind") {
    override fun doStart() {
        addAction(StretchAction())
        // From 2 to 4 loops.
        addAction(AnimLoopAction("stretch/$kind").also { it.setLoops(Random.nextInt(2, 5)) })
        addAction(IdleAction())
    }
}

/**
 * He goes to a spot of the village, the lane [kind] (0 the backyard to 3 the road), to a random node of it or to
 * [target], looks around, and stands there [stay] idles.
 */
class GrandpaSpot(private val kind: Int) : GrandpaBaseScene("grandpa_spot_$kind") {
    /**
     * When set before start, this replaces the random lane node as the place he walks to.
     */
    var target: Vector2? = null
    /**
     * From 1 to 3 idles, drawn when the scene is built. It can be set before start.
     */
    var stay = Random.nextInt(1, 4)

    override fun doStart() {
        // With no target he walks to one of the lane's LANE_NODES nodes, counted from the spot's
        // id. For example, spot id 20 and LANE_NODES 5 give a node from 20 to 24.
        addAction(target?.let { ScriptWait(it) } ?: ScriptWait(PathGraph.getSpot(Lane.Id.of(kind)).id + Random.nextInt(PathGraph.LANE_NODES)))
        playAnim("idle/look_around")
        // Each idle is a coin flip between scratching his head and the default idle.
        repeat(stay) { playAnim(if (Random.nextBoolean()) "idle/scratch_head" else "idle/default") }
        addAction(IdleAction())
    }
}

/** He walks out on the road, along it a way, and home. */
class GrandpaRoadScene : GrandpaBaseScene("grandpa_road") {
    override fun doStart() {
        val road = PathGraph.getSpot(Lane.Id.ROAD).id
        // The two road nodes are drawn independently, so the second can be the same node as the
        // first.
        addAction(ScriptWait(road + Random.nextInt(PathGraph.LANE_NODES)))
        playAnim("idle/look_around")
        addAction(ScriptWait(road + Random.nextInt(PathGraph.LANE_NODES)))
        // The return walk is only queued; it runs after the look around and the second walk.
        addAction(createReturnAction())
        addAction(IdleAction())
    }
}

/** He walks over to the neighbour, the pig, waves, and walks home. */
class GrandpaWalkScript : GrandpaBaseScene("grandpa_walk") {
    override fun doStart() {
        val pig = neighbor()
        // He always stops TALK_DISTANCE to the pig's +x side, whichever side he comes from.
        addAction(ScriptWalkTo(Vector2(pig.worldX + TALK_DISTANCE, pig.worldZ)))
        playAnim("idle/wave")
        addAction(createReturnAction())
        addAction(IdleAction())
    }
}

/** He talks to grandma ([kind] 0), to the neighbour, the pig (1), or to the snowman (2): he walks up, faces it, talks. */
class GrandpaTalkScript(private val kind: Int) : GrandpaBaseScene("grandpa_talk_$kind") {
    override fun doStart() {
        val partner = when (kind) {
            0 -> getVillage().villager()
            // Kind 1 is the neighbour. Every kind other than 0 and 1 gets the winter prop, not
            // only 2.
            1 -> neighbor()
            else -> getVillage().winterProp()
        }
        // He stops on the partner's side nearer to him. Partner at x 100 and grandpa at 300 give
        // side 1, a target of x 180, and a LEFT facing.
        val side = if (partner.worldX < getActor().worldX) 1f else -1f
        addAction(ScriptWalkTo(Vector2(partner.worldX + side * TALK_DISTANCE, partner.worldZ)))
        // This is a callback so the facing is set when the queue reaches it, after the walk has
        // ended, not when doStart runs.
        addCallback { getActor().direction = if (side > 0f) Direction.LEFT else Direction.RIGHT }
        playAnim("talk/start")
        // From 2 to 5 loops.
        addAction(AnimLoopAction("talk/default").also { it.setLoops(Random.nextInt(2, 6)) })
        playAnim("talk/end")
        addAction(IdleAction())
    }
}

/**
 * The x gap between grandpa and whoever he visits, shared by the walk and talk scenes.
 */
private const val TALK_DISTANCE = 80f
