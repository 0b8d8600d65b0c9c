/*
 * An activity scene placed at grandpa's seat on the bench lane, facing right, with kind choosing
 * the asset folder; a kind outside 0 to 3 throws at construction. Its opening adds setupBench as a
 * callback before the base opening runs.
 */
package app.village

import bench.BenchController
import location.ActivityScene
import motion.Direction
import world.CharacterId

/** He sits on his seat of the bench, by [kind]: 0 just sits, 1 plays the guitar, 2 the balalayka, 3 reads a book. */
class GrandpaBench(kind: Int = 0) : ActivityScene("grandpa_bench", FOLDERS[kind]) {
    override fun place() = spot(BenchController.getSeatPositions().getValue(CharacterId.GRANDPA).toFloat(), BenchController.LANE)

    override fun facing() = Direction.RIGHT

    override fun opening() {
        addCallback { setupBench() }
        super.opening()
    }

    companion object {
        private val FOLDERS = arrayOf("bench", "bench/guitar", "bench/balalayka", "bench/book")
    }
}
