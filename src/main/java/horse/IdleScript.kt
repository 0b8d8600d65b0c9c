/*
 * Plays one horse idle in a loop, 2 to 4 times (nextInt(2, 5)). pickAnimation draws it by weight
 * (default 0.5, eat 0.3, tail 0.2); without that call it stays "idle/default".
 */
package horse

import chance.WeightedRandom
import location.Location
import loop.AnimLoopAction
import kotlin.random.Random

/** The horse stands a while in one of its idles, the one pickAnimation() draws. */
class IdleScript : Location("horse_idle") {
    private var animation = "idle/default"

    fun pickAnimation() {
        animation = WeightedRandom.weighted(0.5f to "idle/default", 0.3f to "idle/eat", 0.2f to "idle/tail")
    }

    override fun doStart() = addAction(AnimLoopAction(animation).also { it.setLoops(Random.nextInt(2, 5)) })
}
