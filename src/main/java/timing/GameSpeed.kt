/*
 * Holds one global time scale, 1 by default, read and set through its accessors.
 */
package timing

/** How fast the game's time runs against real time; the animations take it as their time scale. */
object GameSpeed {
    private var timeScale = 1f

    fun getTimeScale() = timeScale

    fun setTimeScale(value: Float) {
        timeScale = value
    }
}
