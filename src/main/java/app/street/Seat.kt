/*
 * The index comes from addSeat, counting from 1; the seat is free while occupant is null.
 */
package app.street

import people.ManActor

/** A seat of a street actor at [x]; a man who takes it holds it from before he walks there. */
class Seat(val index: Int, val x: Float) {
    var occupant: ManActor? = null

    fun isFree() = occupant == null
}
