/*
 * Tests SeatBoarding on a StreetLife with one street and a stop that has seats at x -100 and 100.
 * tick runs 30 frames for each second of game time.
 */
package app.street

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import streetlife.Street
import streetlife.StreetLife

/** Seat boarding: men who arrive at a stop are offered its free seats. */
class SeatBoardingTest {
    private val life = StreetLife()
    private val street = Street("main_street", 200f)
    private val stop = SeatBoarding(life, street, "bus_stop", street.getZ(), 300).also {
        it.addSeat(-100f)
        it.addSeat(100f)
    }

    private fun tick(seconds: Float) = repeat((seconds * 30).toInt()) { life.tick(1f / 30f) }

    @Test
    fun `a man offered a seat walks onto the street, along it to the seat, and sits`() {
        val man = life.addMan("man1", -700f, 0f)
        assertTrue(stop.onManArrived(man))
        tick(30f)
        assertEquals(-100f, man.worldX)
        // He ends at z 200, on the street, having started at z 0.
        assertEquals(200f, man.worldZ)
        assertEquals("sit/default", man.trackAnimNames[0])
        // The seat scene has ended and left him sitting with no script.
        assertNull(man.getCurrentScript())
    }

    @Test
    fun `the seat is his before he walks, so the next man gets the other one and a third finds none`() {
        val first = life.addMan("man1", -700f, 0f)
        stop.onManArrived(first)
        // The seat is taken at once, while he is still at -700 and before any tick.
        assertEquals(first, stop.seats[0].occupant)
        assertEquals(-700f, first.worldX)
        val second = life.addMan("man2", -600f, 0f)
        assertTrue(stop.onManArrived(second))
        assertEquals(second, stop.seats[1].occupant)
        val third = life.addMan("man3", 0f, 0f)
        // With both seats held, the third man is refused and gets no script, so he stays at x 0.
        assertFalse(stop.onManArrived(third))
        assertNull(third.getCurrentScript())
        tick(30f)
        assertEquals(listOf(-100f, 100f), listOf(first.worldX, second.worldX))
        assertEquals(0f, third.worldX)
    }
}
