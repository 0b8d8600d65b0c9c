/*
 * Plans and runs men's walks on the town's streets. Landscape.walkTo turns a seat into a
 * WalkTarget at its street's depth, with sitting down as the arrival. WalkPlanner turns two
 * targets into a list of walk actions. StreetLife adds men, loading and placing each one, and its
 * tick advances the view and then every man.
 */
package streetlife

import action.Action
import app.street.SeatAction
import geom.Vector2
import people.ManActor
import scene.Arena
import walk.ScriptWalkTo

/** A street of the town, at depth z. */
class Street(val id: String, private val z: Float) {
    fun getZ() = z
}

/** A point to walk to on a street, and what the walker does on arrival. */
class WalkTarget {
    var street: Street? = null
    var x = 0f
    var z = 0f
    var arrival: Action? = null
}

/** Plans walks: onto the street where the walker is, then along it to the destination, and what he does there. */
class WalkPlanner {
    fun plan(from: WalkTarget, to: WalkTarget): MutableList<Action> {
        // The plan uses only x and z: first a walk to the start point, then a walk to the
        // destination, then the arrival if there is one.
        val actions = mutableListOf<Action>(ScriptWalkTo(Vector2(from.x, from.z)), ScriptWalkTo(Vector2(to.x, to.z)))
        to.arrival?.let { actions.add(it) }
        return actions
    }
}

/** The town's landscape, where the men walk. */
class Landscape(val arena: Arena) {
    private val planner = WalkPlanner()

    fun getWalkPlanner() = planner

    /** Where [man] walks to take the seat of [seatAction]: its place on its street; there he sits down. */
    fun walkTo(man: ManActor, seatAction: SeatAction) = WalkTarget().also {
        it.street = seatAction.street
        it.x = seatAction.seat.x
        it.z = seatAction.street.getZ()
        // sitDown() is called here, when the target is made, and not when he arrives.
        it.arrival = seatAction.sitDown()
    }
}

/** The street's life: its landscape, the men who come, and the clock that plays them on. */
class StreetLife(val arena: Arena = Arena()) {
    private val landscape = Landscape(arena)
    val men = mutableListOf<ManActor>()

    fun getLandscape() = landscape

    /** A man comes to the street at (x, z). */
    fun addMan(name: String, x: Float, z: Float) = ManActor(arena, name).also { man ->
        man.load {
            man.reset()
            man.worldX = x
            man.worldZ = z
            man.enterStage()
        }
        men.add(man)
    }

    fun tick(dt: Float) {
        arena.landscapeView.tick(dt)
        // The loop runs over a copy, so a man's tick may change men without breaking it.
        men.toList().forEach { it.tick(dt) }
    }
}
