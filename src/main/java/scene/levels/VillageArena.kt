package scene.levels

import app.village.GrandpaActor
import cat.CatActor
import grandma.GrandmaActor
import location.Location
import landscapeview.LandscapeView
import pig.scripts.Pig
import rs.core.ThreadAssert
import scene.LandscapeComponent
import sound.SoundPlayer
import scene.Arena
import village.Creature
import yaga.scene.WitchActor
import yaga.scene.YagaActor
import yo.lib.mp.gl.landscape.core.LandscapeContext

/** The village: its landscape, paths and residents, and the clock that plays them on. */
class VillageArena(
    @get:JvmName("landscapeContext") val context: LandscapeContext = LandscapeContext(),
    val view: VillageView = VillageView(context),
) : Arena(view) {
    @get:JvmName("grandpaActor")
    val grandpa = GrandpaActor(this)

    @get:JvmName("grandmaActor")
    val grandma = GrandmaActor(this)

    val appleTree = AppleTreeActor(this)
    val residents = mutableListOf<Creature>(grandpa, grandma)
    val pathGraph = PathGraph
    var isDisposed = false
    var timeSeconds = 0f
        private set

    fun getGrandpa() = grandpa

    fun getGrandma() = grandma

    fun getLandscape() = landscapeView

    fun landscape() = this

    fun tree() = appleTree

    fun contentContainer() = sceneRoot

    /** Loads the residents, the tree and the well, and puts everyone at home: grandpa at his house's node, grandma beside him. */
    fun populate() {
        appleTree.load()
        appleTree.worldX = pathGraph.getNode(Location.TREE_NODE).getPosition().x
        well.load()
        well.worldX = pathGraph.getNode(WELL_NODE).getPosition().x
        well.addToScene()
        appleTree.addToScene()
        residents.forEachIndexed { i, resident ->
            resident.load {
                resident.reset()
                resident.worldX = pathGraph.getNode(Location.HOME_NODE + i).getPosition().x
                resident.worldZ = pathGraph.getNode(Location.HOME_NODE + i).getPosition().y
                resident.enterStage()
            }
        }
    }

    /** Plays the village on by dt seconds: timers, the sky, every animation and every script. */
    fun tick(dt: Float) {
        val before = (timeSeconds * 1000).toLong()
        timeSeconds += dt
        ThreadAssert.controller.advance((timeSeconds * 1000).toLong() - before)
        context.advance(dt)
        landscapeView.tick(dt)
        residents.toList().forEach { it.tick(dt) }
    }

    val sounds = SoundPlayer()

    /** The well by the house, with its own door. */
    val well = LandscapeComponent(this).also {
        it.name = "well"
        it.folder = "village"
        it.skinFolder = "village"
        it.skeletons = arrayOf("well.skel")
        it.scale = 0.78124994f
    }

    val camera
        get() = landscapeView.camera

    val gaitActor
        get() = appleTree

    fun well() = well

    fun getContext() = context

    fun soundManager() = sounds

    fun getSoundManager() = sounds

    fun getAssetsPath() = "assets"

    companion object {
        const val WELL_NODE = 0
    }

    /** The village's event hub: the tractor's warnings and other news every scene may hear. */
    val events = script.ActorDescriptor()

    /** The village's map: its paths and lanes. */
    fun getVillage() = pathGraph

    val assets: VillageArena
        get() = this

    val layout: PathGraph
        get() = pathGraph

    /** True once the village has started playing. */
    val isReady: Boolean
        get() = timeSeconds > 0f

    @get:JvmName("catActor")
    val cat = CatActor(this)

    fun getCat() = cat

    init {
        residents.add(cat)
    }

    fun getContainer() = sceneRoot

    fun getGiftLayer() = sceneRoot

    val disposed: Boolean
        get() = isDisposed

    @get:JvmName("pigActor")
    val pig = Pig(this).also { residents.add(it) }

    val witch = WitchActor(this)

    val babaYaga = YagaActor(this)

    fun getPig() = pig

    /** The depths that frame the open ground the scenes walk on. */
    val sceneBounds = SceneBounds()

    fun bounds() = sceneBounds
}
