/*
 * Tracks fatigue over time and picks a workout costume from season and temperature.
 */
package condition

import costume.Costume

/** Grandpa's fatigue, from 0 to 1: it grows while he is busy (full in 10 minutes) and falls while he rests (in 5). */
class GrandpaCondition {
    private var fatigue = 0f

    fun getFatigue() = fatigue

    /**
     * Rested means fatigue below 0.3.
     */
    fun isRested() = fatigue < 0.3f

    fun update(dt: Float, busy: Boolean) {
        // Busy time adds dt/600, so 60 s busy adds 0.1. Rest takes off twice as fast. The result
        // is clamped to 0..1.
        fatigue = (fatigue + if (busy) dt / 600f else -dt / 300f).coerceIn(0f, 1f)
    }

    /** The sport costume he wears for a workout, by the weather: a winter hat in winter, bare-chested from 25 °C. */
    var style = Costume.Style.HEADBAND
        private set

    /**
     * Winter is checked first, so the winter hat is worn whatever the temperature. Exactly 25 °C
     * already counts as naked.
     */
    fun dress(season: String, celsius: Float) {
        style = when {
            season == "winter" -> Costume.Style.WINTER_HAT
            celsius >= 25f -> Costume.Style.NAKED
            else -> Costume.Style.HEADBAND
        }
    }
}
