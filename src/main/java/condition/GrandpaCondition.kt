package condition

/** Grandpa's fatigue, from 0 to 1: it grows while he is busy (full in 10 minutes) and falls while he rests (in 5). */
class GrandpaCondition {
    private var fatigue = 0f

    fun getFatigue() = fatigue

    fun isRested() = fatigue < 0.3f

    fun update(dt: Float, busy: Boolean) {
        fatigue = (fatigue + if (busy) dt / 600f else -dt / 300f).coerceIn(0f, 1f)
    }
}
