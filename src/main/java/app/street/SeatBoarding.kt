/*
 * Lets a man take a seat on a street: the listener set in init forwards each onSeat event to
 * walkManToSeat, which plans a walk from the man's current spot on this street to the landscape's
 * target for a new SeatAction and runs all steps as one script. createSeatAction builds a
 * SeatAction on demand and yields null when findSeat finds no seat.
 */
package app.street

import people.ManActor
import people.RunScriptAction
import streetlife.Landscape
import streetlife.StreetLife
import streetlife.Street
import streetlife.WalkTarget

class SeatBoarding(
    private val streetLife: StreetLife,
    private val street: Street,
    id: String,
    z: Float,
    height: Int
) : StreetBaseActor(id, z, height) {
    
    init {
        seatListener = object : StreetBaseActor.Listener {
            override fun onSeat(seat: Seat, man: ManActor) {
                walkManToSeat(seat, man)
            }
        }
    }
    
    private fun walkManToSeat(seat: Seat, man: ManActor) {
        val landscape: Landscape = streetLife.getLandscape()
        man.setWorldY(0.0f)
        
        // Create seat action
        val seatAction = SeatAction(street, seat)
        
        // Walk to seat
        val walkTo = landscape.walkTo(man, seatAction)
        
        // Create walk target
        val walkFrom = WalkTarget().apply {
            this.street = this@SeatBoarding.street
            this.x = man.getX()
            this.z = this@SeatBoarding.street.getZ()
        }
        
        // The plan starts at the man's current x at this street's depth, with his world Y reset to
        // zero just before.
        val actions = landscape.getWalkPlanner().plan(walkFrom, walkTo)
        // Index 0 puts the seat action ahead of every planned walk step in the script.
        actions.add(0, seatAction)
        
        // Run scenario
        man.runScript(RunScriptAction(man, actions))
    }
    
    fun createSeatAction(man: ManActor): SeatAction? {
        val seat = findSeat(man) ?: return null
        return SeatAction(street, seat)
    }
}
