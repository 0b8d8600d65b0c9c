/*
 * Configures the Baba Yaga variant of the fly-through actor. It plays YagaFlyThrough, starts on
 * the first name in flyNames and supplies eight glow slot names.
 */
package yaga.scene

import naming.NameSeries
import scene.levels.VillageArena
import base.Lazies
import base.Lazy

class YagaActor(arena: VillageArena) : FlyThroughActorBase(arena) {

    /**
     * Reading the lazy list here forces it to be built, so every YagaActor shares one array.
     */
    private val glowNames: Array<String> = YagaActor.glowNames

    override fun playScript() {
        this.runScript(YagaFlyThrough())
    }

    override fun getGlowNames(): Array<String> {
        return this.glowNames
    }

    companion object {
        /**
         * YagaFlyThrough's effect picks from this series each time it asks for a sprite name.
         */
        val flyNames = NameSeries.instance.generate("baba_yaga/fly_", 3, 1)

        private val lazyGlowNames: Lazy<Array<String>> = Lazies.create { buildGlowNames() }

        private val glowNames: Array<String> get() = lazyGlowNames.value

        private fun buildGlowNames(): Array<String> {
            val names: MutableList<String> = ArrayList()
            // 1 until 9 yields glow1 through glow8.
            for (i in 1 until 9) {
                names.add("glow$i")
            }
            return names.toTypedArray()
        }

    }

    init {
        this.setFrameName(flyNames[0])
        this.setName("baba_yaga")
        this.setAtlasName("baba_yaga")
        this.setSkeletonName("baba_yaga")
        this.setSkeletonFiles(arrayOf(
            "baba_yaga.skel"))
        this.setLayerIndex(2)
        this.setScale(0.4f)
    }
}
