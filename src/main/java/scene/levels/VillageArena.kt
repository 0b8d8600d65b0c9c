package scene.levels

import app.village.GrandpaActor
import grandma.GrandmaActor
import landscapeview.LandscapeView
import pig.scripts.Pig
import rs.core.ThreadAssert
import scene.Arena
import village.Creature
import yaga.scene.WitchActor
import yaga.scene.YagaActor
import yo.lib.mp.gl.landscape.core.LandscapeContext

/** The village: its landscape, paths and residents, and the clock that plays them on. */
class VillageArena(val context: LandscapeContext = LandscapeContext()) : Arena(LandscapeView(context)) {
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

    /** Loads the residents and the tree, and puts everyone at home: grandpa at node 0, grandma at node 1. */
    fun populate() {
        appleTree.load()
        appleTree.worldX = pathGraph.getNode(3).getPosition().x
        appleTree.addToScene()
        residents.forEachIndexed { i, resident ->
            resident.load {
                resident.reset()
                resident.worldX = pathGraph.getNode(i).getPosition().x
                resident.worldZ = pathGraph.getNode(i).getPosition().y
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

    @get:JvmName("pigActor")
    val pig = Pig(this).also { residents.add(it) }

    val witch = WitchActor(this)

    val babaYaga = YagaActor(this)

    fun getPig() = pig
}
