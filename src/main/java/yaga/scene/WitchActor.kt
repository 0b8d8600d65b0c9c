/*
 * Configures the witch variant of the fly-through actor. It plays WitchFlyThrough, uses the
 * baba_yaga atlas and skeleton, and supplies 47 glow slot names.
 */
package yaga.scene

import scene.levels.VillageArena
import base.Lazies
import base.Lazy
import chance.WeightedRandom

class WitchActor(arena: VillageArena) : FlyThroughActorBase(arena) {

    /**
     * Reading the lazy list here means the first WitchActor constructed builds it, and every later
     * one shares the same array.
     */
    private val glowNames: Array<String> = WitchActor.glowNames

    override fun playScript() {
        this.runScript(WitchFlyThrough())
    }

    override fun getGlowNames(): Array<String> {
        return this.glowNames
    }

    companion object {
        /**
         * The weights sum to 1, so fly_1 is picked 80% of the time and each other frame 10%.
         */
        val flyFrames = WeightedRandom(arrayOf(
            WeightedRandom.frame(0.8f, "witch/fly_1"),
            WeightedRandom.frame(0.1f, "witch/fly_2"),
            WeightedRandom.frame(0.1f, "witch/fly_3")))

        private val lazyGlowNames: Lazy<Array<String>> = Lazies.create { buildGlowNames() }

        private val glowNames: Array<String> get() = lazyGlowNames.value

        private fun buildGlowNames(): Array<String> {
            val names: MutableList<String> = ArrayList()
            // 1 until 48 stops before 48, which gives glow1 through glow47.
            for (i in 1 until 48) {
                names.add("glow$i")
            }
            return names.toTypedArray()
        }

    }

    init {
        // Starts on fly_1, the frame that flyFrames picks 80% of the time.
        this.setFrameName("witch/fly_1")
        this.setName("baba_yaga")
        this.setAtlasName("baba_yaga")
        this.setSkeletonName("baba_yaga")
        this.setSkeletonFiles(arrayOf(
            "baba_yaga.skel"))
        this.setLayerIndex(2)
        this.setScale(0.4f)
    }
}
