/*
 * Keeps the seats and offers each arriving man the nearest free one through seatListener; the
 * offer itself does not reserve the seat.
 */
package app.street

import people.ManActor
import kotlin.math.abs

/** A street actor with seats (a stop, a bench), at depth [z]: a man who arrives is offered its nearest free seat. */
open class StreetBaseActor(val id: String, val z: Float, val height: Int) {
    interface Listener {
        fun onSeat(seat: Seat, man: ManActor)
    }

    var seatListener: Listener? = null
    val seats = mutableListOf<Seat>()

    /**
     * Indices run 1, 2 and so on, in the order the seats are added.
     */
    fun addSeat(x: Float) = Seat(seats.size + 1, x).also { seats.add(it) }

    /**
     * Nearest means smallest |x - worldX|, and a tie goes to the earlier seat: with seats at -100
     * and 100 and the man at 0, seat 1 is chosen.
     */
    fun findSeat(man: ManActor) = seats.filter { it.isFree() }.minByOrNull { abs(it.x - man.worldX) }

    /** [man] arrives: he is offered a free seat; false when there is none, and nothing happens. */
    fun onManArrived(man: ManActor): Boolean {
        val seat = findSeat(man) ?: return false
        // Without a listener it still returns true.
        seatListener?.onSeat(seat, man)
        return true
    }
}
