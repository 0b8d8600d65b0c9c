/*
 * Builds the village: it creates every resident and prop against this arena, loads and places them
 * in populate, starts their daily routines in startDay and drives time forward in tick. The
 * residents list collects grandpa, grandma, then the cat, the pig and the animals as their
 * initialisers run in declaration order. populate places resident i at node HOME_NODE + i, so that
 * order decides who stands where and the order in which tick drives them. Many getters are aliases
 * that return this arena, its scene root or the shared PathGraph.
 */
package scene.levels

import app.village.GrandpaActor
import cat.CatActor
import grandma.GrandmaActor
import location.Location
import landscapeview.LandscapeView
import pig.scripts.Pig
import pig.scripts.PigWanderScript
import rs.core.ThreadAssert
import scene.LandscapeComponent
import sound.SoundPlayer
import scene.Arena
import village.Creature
import yaga.scene.WitchActor
import yaga.scene.YagaActor
import yo.lib.mp.gl.landscape.core.LandscapeContext
import horse.HorseActor

import ufo.UfoActor

/** The village: its landscape, paths and residents, and the clock that plays them on. */
class VillageArena(
    @get:JvmName("landscapeContext") val context: LandscapeContext = LandscapeContext(),
    val view: VillageView = VillageView(context),
) : Arena(view) {
    /**
     * The JvmName keeps this property's getter from being named getGrandpa, which would clash on
     * the JVM with the getGrandpa function below; the same holds for the cat, the pig and the
     * context.
     */
    @get:JvmName("grandpaActor")
    val grandpa = GrandpaActor(this)

    @get:JvmName("grandmaActor")
    val grandma = GrandmaActor(this)

    val appleTree = AppleTreeActor(this)
    /**
     * Filled in declaration order: grandpa and grandma here, then the cat, pig, second cat, dog,
     * cow and horse as their initialisers run; each resident's index is its home offset in
     * populate.
     */
    val residents = mutableListOf<Creature>(grandpa, grandma)
    val pathGraph = PathGraph
    var isDisposed = false
    /** The game time played, in seconds, summed in double precision so that seconds of play stay seconds. */
    var timeSeconds = 0.0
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
        // The tree and the well take only their x from their nodes; their depth is not set here.
        appleTree.worldX = pathGraph.getNode(Location.TREE_NODE).getPosition().x
        well.load()
        well.worldX = pathGraph.getNode(WELL_NODE).getPosition().x
        well.addToScene()
        appleTree.addToScene()
        // Resident i is placed at node HOME_NODE + i inside its load callback, after reset. With
        // HOME_NODE h, grandpa goes to h, grandma to h + 1 and the cat to h + 2, and each node's x
        // and y become worldX and worldZ.
        residents.forEachIndexed { i, resident ->
            resident.load {
                resident.reset()
                resident.worldX = pathGraph.getNode(Location.HOME_NODE + i).getPosition().x
                resident.worldZ = pathGraph.getNode(Location.HOME_NODE + i).getPosition().y
                resident.enterStage()
            }
        }
    }

    /** The village's day: each resident lives his own, one a scene has taken once it leaves him, and the witch and Baba Yaga, unless flying, wait to fly. */
    fun startDay() {
        grandpa.beginDay()
        // Grandma's day is knitting with the cat: a free grandma begins it at once when the cat is free or lives its own day, else once the scene that has taken the cat leaves it.
        val catScene = cat.getCurrentScript()
        if (grandma.isBusy() || catScene == null || catScene.getName() == "cat_day") grandma.startDay() else catScene.whenDone { grandma.startDay() }
        cat.live()
        dog.roam()
        pig.beginDay { PigWanderScript() }
        for (flyer in listOf(witch, babaYaga)) if (flyer.runningScript == null) flyer.restartFly()
    }

    /** Plays the village on by dt seconds: timers, the sky, every animation and every script. */
    fun tick(dt: Float) {
        // The controller advances by the change in whole milliseconds of the running total, so
        // fractions carry over: three ticks of 0.0125 s move it 12, 13 and 12 ms.
        val before = (timeSeconds * 1000).toLong()
        timeSeconds += dt
        ThreadAssert.controller.advance((timeSeconds * 1000).toLong() - before)
        context.advance(dt)
        landscapeView.tick(dt)
        // Iterates over a copy, so residents added or removed during a tick do not disturb the
        // loop.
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

    fun well() = well

    fun getContext() = context

    fun soundManager() = sounds

    fun getSoundManager() = sounds

    fun getAssetsPath() = "assets"

    companion object {
        /**
         * The well's x is taken from node 0.
         */
        const val WELL_NODE = 0
    }

    /** The village's event hub: the tractor's warnings and other news every scene may hear. */
    val events = script.ActorDescriptor()

    /** The village's map: its paths and lanes. */
    fun getVillage() = pathGraph

    /**
     * Returns this arena itself, not a separate asset holder.
     */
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

    /**
     * Runs after cat has been initialised, so the cat is the third resident, after grandpa and
     * grandma and before the pig.
     */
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

    /** The landscape the village's scenes play in, with its context. */
    val gameContext
        get() = view

    /** The layer small flying and crawling things are added to. */
    val sceneLayer
        get() = sceneRoot

    val levelData = lanes.LaneSet()

    // ── What grandpa's day asks of the village ──

    val placeInfo = location.PlaceInfo(this)

    fun placeInfo() = placeInfo

    /** The backyard, and who holds it. */
    fun yard() = placeInfo.spot(lanes.Lane.Id.BACKYARD)

    /** The villager of grandpa's day: grandma. */
    fun villager(): Creature = grandma

    /** The snowman in the yard, standing there in winter. */
    val snowman by lazy {
        LandscapeComponent(this).also {
            it.name = "snowman"
            it.folder = "village"
            it.skinFolder = "village"
            it.skeletons = arrayOf("snowman.skel")
            it.load()
            it.worldX = pathGraph.getNode(SNOWMAN_NODE).getPosition().x
            it.isVisible = context.season == "winter"
            it.addToScene()
        }
    }

    fun winterProp() = snowman

    /**
     * Compares only worldX against the actor's visible range, inclusive at both ends.
     */
    fun isInView(actor: Creature) = actor.visibleRange().let { actor.worldX in it.min..it.max }

    /**
     * Built on the first call to events(); every hook calls into one LevelActions made for this
     * arena at that time.
     */
    private val villageEvents by lazy {
        val actions = LevelActions(this)
        village.VillageEvents().also {
            it.throwSnowball = { actions.throwSnowball() }
            it.startSnowAngels = { actions.startSnowAngels() }
            it.startPairSkate = { actions.startPairSkate() }
            it.startSledRide = { actions.startSledRide() }
            it.startPattyCake = { actions.startPattyCake() }
            it.startPhotoShoot = { actions.startPhotoShoot() }
            it.startSwing = { actions.startSwing() }
        }
    }

    fun events() = villageEvents

    /**
     * Initialised during construction, before any outside read of snowman can run its lazy block.
     */
    private val SNOWMAN_NODE = 5

    // ── The animals ──

    val secondCat = CatActor(this).also {
        it.name = "second_cat"
        residents.add(it)
    }

    val dog = dogs.Dog(this).also { residents.add(it) }

    val cow = cows.Cow(this).also { residents.add(it) }

    val horse = HorseActor(this).also { residents.add(it) }

    /**
     * The stork family, the factories and the visitors below are not added to residents, so tick
     * does not drive them.
     */
    val stork = storks.StorkFamily(this)

    val birdFactory = birds.BirdFactory(this)

    val bugFactory = village.CreatureFactory(this, "bug", lanes.Lane.Id.BELOW_ROAD, "crawl", "look_around")

    val bunnyFactory = village.CreatureFactory(this, "bunny", lanes.Lane.Id.MEADOW, "hop", "easter/hide_egg")

    val insectFactory = insects.InsectFactory(this)

    val dragonflyFactory = village.CreatureFactory(this, "dragonfly", lanes.Lane.Id.MEADOW, "fly", "hover", 150f)

    val mouseFactory = mice.MouseFactory(this)

    // ── The visitors, the yard's gymnastics and the paths, as the debug table (LevelActions) reads them ──

    val ufo = UfoActor(this)

    val dragon = dragons.Dragon(this)

    val tractor = tractors.Tractor(this)

    val moroz = newyear.Moroz(this)

    /**
     * Santa reuses the Moroz class under the name santa.
     */
    val santa = newyear.Moroz(this, "santa")

    val gymnastics = playground.Playground(this)

    val pathProvider
        get() = pathGraph

    /** The presents under the village's tree, by whom they are for. */
    val actorRegistry = newyear.PresentRegistry(this)

    fun gifts() = actorRegistry

    fun horse() = horse

    fun ufo() = ufo

    /** The depths that frame the open ground the scenes walk on. */
    val sceneBounds = SceneBounds()

    fun bounds() = sceneBounds
}
