package location

import action.Action
import action.AnimationAction
import behavior.ScriptWait
import geom.Vector2
import loop.AnimLoopAction
import motion.Direction
import rs.core.event.ValueSignal
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneEvent
import scene.levels.PathGraph
import scene.levels.VillageArena
import script.SceneState
import sound.SoundPlayer
import stage.SceneBody
import village.Creature
import village.Motion
import kotlin.random.Random

/**
 * The one base of the village's scenes. A scene belongs to the actor that performs it; it runs a queue of actions
 * and child scenes in order, each started, ticked and finished; when the queue runs dry it asks its queue-empty
 * hooks for more. finish() ends it once its queue has run, cancel() at once; either way its finish hooks run and
 * its listeners hear of it. The hooks carry the several names the scenes override.
 */
abstract class Location(val id: String) : Action(), SceneEvent {
    private var actor: Creature? = null
    private val queue = ArrayDeque<Action>()
    private var current: Action? = null
    private var finishRequested = false
    private val states = HashSet<Int>()
    private val motion = Motion()
    private var activityTag: String? = null
    val onFinished = ValueSignal<SceneEvent>()
    var elapsedTime = 0f
        private set
    open val state: SceneState? = null

    override val cancelled: Boolean
        get() = isCancelled

    override fun getName() = id

    open fun sceneBody(): SceneBody? = null

    // ── Running ──────────────────────────────────────────────────────────────

    /** Starts the scene on [actor]: init hooks, the walk to the scene's start, then the start hooks. */
    fun run(actor: Creature) {
        this.actor = actor
        motion.attach(actor)
        super.start(this)
    }

    override fun start(owner: Location) = run(owner.getActor())

    override fun onStart() {
        doInit()
        onInit()
        initActors()
        doCreateActors()
        createChildren()
        activityTag?.let {
            getActor().goingActivity = it
            getActor().enterGoingActivity()
        }
        state?.let {
            if (it.startIndex >= 0) addAction(ScriptWait(it.startIndex).also { w -> w.setTarget(it.target ?: Vector2(0f)) })
            if (it.direction != 0) addAction(TurnAction(it.direction))
        }
        doStart()
        startActivity()
        setupScene()
        doLoad()
        script()
        startAnimations()
        advance()
    }

    override fun onTick(dt: Float) {
        elapsedTime += dt
        val duration = sceneBody()?.duration ?: -1f
        if (duration >= 0f && elapsedTime >= duration) return finish()
        current?.tick(dt)
        advance()
    }

    private fun advance() {
        var hooksAsked = false
        while (!isFinished) {
            if (current?.isFinished == false) return
            val next = queue.removeFirstOrNull()
            current = next
            if (next != null) {
                next.start(this)
                continue
            }
            if (finishRequested) return super.finish()
            if (hooksAsked) return
            hooksAsked = true
            onQueueEmpty()
            updateAnimation()
            selectNextAction()
            doThinking2()
            onActionsComplete()
            updateBehavior()
            addSceneActions()
        }
    }

    fun addAction(action: Action) {
        queue.addLast(action)
    }

    fun runAction(action: Action) = addAction(action)

    fun append(action: Action) = addAction(action)

    fun queueActivity(action: Action) = addAction(action)

    fun playAnimation(action: Action) = addAction(action)

    fun playAnim(name: String) = addAction(AnimationAction(name))

    fun playLoop(loop: AnimLoopAction) = addAction(loop)

    fun addCallback(callback: () -> Unit) = addAction(object : Action() {
        override fun onStart() {
            callback()
            finish()
        }
    })

    /** Ends the scene once its queue has run. */
    override fun finish() {
        finishRequested = true
        if (isStarted && queue.isEmpty() && current?.isFinished != false) super.finish()
    }

    fun finishAnimation() = finish()

    override fun cancel() {
        queue.clear()
        current?.cancel()
        super.cancel()
    }

    override fun end(cancelled: Boolean) {
        if (isFinished) return
        super.end(cancelled)
        motion.stop()
        doFinish()
        onFinish()
        doDispose()
        onDispose()
        cleanup()
        doExit()
        actor?.let { if (activityTag != null && it.activity == activityTag) it.clearActivity() }
        onFinished.dispatch(this)
    }

    // ── Hooks ────────────────────────────────────────────────────────────────

    protected open fun doInit() {}
    protected open fun onInit() {}
    protected open fun initActors() {}
    protected open fun doCreateActors() {}
    protected open fun createChildren() {}

    protected open fun doStart() {}
    protected open fun startActivity() {}
    protected open fun setupScene() {}
    protected open fun doLoad() {}
    protected open fun script() {}
    protected open fun startAnimations() {}

    protected open fun onQueueEmpty() {}
    protected open fun updateAnimation() {}
    protected open fun selectNextAction() {}
    protected open fun doThinking2() {}
    protected open fun onActionsComplete() {}
    protected open fun updateBehavior() {}
    protected open fun addSceneActions() {}

    protected open fun doFinish() {}
    protected open fun onFinish() {}
    protected open fun doDispose() {}
    protected open fun onDispose() {}
    protected open fun cleanup() {}
    protected open fun doExit() {}

    open fun onAnimationEvent(track: SpineTrackEntry, eventName: String) {}

    /** Whether a day may draw this scene now; each scene says so under one of these names. */
    open fun isAvailable() = canStart()

    open fun canStart() = true

    // ── Animation rules, with their base answers ─────────────────────────────

    open fun getMixDuration(cur: String, next: String) = if (cur.isEmpty()) 0f else 0.2f

    open fun getTurnAnimation(walkAnim: String, back: Boolean): String? = if (back) "walk/turn" else null

    open fun isLookAroundAllowed(baseAnim: String) = true

    open fun canPlayBaseAnim(baseAnim: String) = true

    open fun getWalkAnimation(animName: String, dwell: Boolean): String? = if (dwell) null else "${getActor().gaitName}/${getActor().getIdleType()}"

    open fun getAnimSpeed(track: Int, name: String) = 1f

    open fun getWalkSpeed() = baseWalkSpeed

    val baseWalkSpeed: Float
        get() = getActor().walkSpeed

    protected open fun resetPose() = getActor().resetAnimation()

    // ── The actor ────────────────────────────────────────────────────────────

    fun getActor(): Creature = checkNotNull(actor) { "scene $id has no actor yet" }

    fun getCharacter() = getActor()

    fun getCharacterActor() = getActor()

    fun getAnimator() = getActor()

    fun getTracks() = getActor()

    val ixriTix: Creature
        get() = getActor()

    fun getSpineObject() = getActor().spine

    fun getGait() = motion

    fun getMotion() = motion

    val currentSpeed: Float
        get() = getActor().currentSpeed

    fun getActorPosition() = Vector2(getActor().worldX, getActor().worldZ)

    fun getDirectionFactor() = Direction.toSign(getActor().direction)

    fun hasTrack(track: Int) = getActor().getTrack(track) != null

    fun setStandDirection(direction: Int) {
        getActor().direction = direction
        getActor().setStand()
    }

    fun prepare() {
        motion.stop()
        getActor().resetAnimation()
    }

    fun placeAt(nodeId: Int, offset: Vector2) {
        val position = getPathGraph().getNode(nodeId).getPosition().added(offset)
        getActor().worldX = position.x
        getActor().worldZ = position.y
    }

    /** The walk home, to the actor's house node. */
    fun createReturnAction(): Action = ScriptWait(HOME_NODE)

    fun getActorDescriptor() = getActor().descriptor

    val eventBus
        get() = getActor().descriptor

    fun setActivityTag(value: String) {
        activityTag = value
    }

    fun setActivity(value: String) = setActivityTag(value)

    fun setState(value: Int) {
        states.add(value)
    }

    fun hasState(value: Int) = value in states

    fun getRandom(): Random = Random.Default

    // ── The village, its sounds and its weather ─────────────────────────────

    fun getVillage() = getActor().arena as VillageArena

    fun host() = getVillage()

    fun landscape() = getVillage()

    fun getPathGraph() = PathGraph

    fun getSoundPlayer() = sounds

    val soundActor: SoundPlayer
        get() = sounds

    fun getEnvironment() = getVillage().context

    @get:JvmName("environmentContext")
    val environment
        get() = getVillage().context

    val playerState
        get() = getVillage().context

    fun getSeasonId() = getVillage().context.season

    fun getHour() = getVillage().context.hour

    companion object {
        const val HOME_NODE = 0
        private val sounds = SoundPlayer()
    }

    // ── Members the winter, sled, fishing, skating, present and bench scenes use ──

    /** Set by winter scenes: a day draws them only in winter. */
    var winterLevel = false

    var winterMode: Boolean
        get() = winterLevel
        set(value) {
            winterLevel = value
        }

    open fun isPossible() = true

    /** Whether a day may draw this scene now, by the scene's own rules and its winter flag. */
    open fun isWinterLevel() = isAvailable() && isPossible() && (!winterLevel || getSeasonId() == "winter")

    fun isDebug() = rs.core.MpLogger.rd

    fun getDirection() = getActor().direction

    /** How far the actor leans off his way, across it; the base leans not at all. */
    open fun getSway() = 0f

    fun getLandscape() = getVillage()

    fun villageArena() = getVillage()

    val arena: VillageArena
        get() = getVillage()

    val root: Creature
        get() = getActor()

    /** The village's event hub (the tractor's warnings, ...). */
    fun getEvents() = getVillage().events

    fun getDescriptor() = getActorDescriptor()

    fun getSpineAnimator() = getActor()

    @JvmName("villageGrandpa")
    fun getGrandpa() = getVillage().grandpa

    fun getGrandma() = getVillage().grandma

    @get:JvmName("grandmaState")
    val worldState: grandma.GrandmaActor
        get() = getVillage().grandma

    val season: String
        get() = getSeasonId()

    fun addDelay(ms: Long) = addAction(action.WaitAction(ms))

    fun waitFor(ms: Long) = addDelay(ms)

    fun addActivity(action: Action) = addAction(action)

    fun addScript(action: Action) = addAction(action)

    fun addAnimation(name: String) = playAnim(name)

    fun runAnimation(name: String) = playAnim(name)

    /** The actor enters the stage and stands ready for the scene. */
    fun setupActors() {
        getActor().enterStage()
        prepare()
    }

    /** The actor is let go: visible, standing idle. */
    fun releaseActors() {
        getActor().isVisible = true
        getActor().resetAnimation()
    }

    /** Hears of each of the scene's script actions ending. */
    open fun onActionFinish(finished: action.ScriptAction) {}

    private var updateRemainder = 0f

    /** Ticks the scene and then its millisecond hooks. */
    override fun tick(dt: Float) {
        super.tick(dt * timeScale)
        if (!isStarted || isFinished) return
        updateRemainder += dt * timeScale * 1000f
        val ms = updateRemainder.toLong()
        updateRemainder -= ms
        onUpdate(ms)
        doTick(ms)
    }

    protected open fun onUpdate(dt: Long) {}

    protected open fun doTick(time: Long) {}

    /** True once finish() was asked for and the queue is still running down. */
    val isFinishing: Boolean
        get() = finishRequested

    /** Seats the actor on his place on the bench, facing the road. */
    fun setupBench() {
        val id = if (getActor() === getVillage().grandma) world.CharacterId.GRANDMA else world.CharacterId.GRANDPA
        getActor().worldX = bench.BenchController.getSeatPositions().getValue(id).toFloat()
        getActor().worldZ = getPathGraph().getSpot(bench.BenchController.LANE).getZ()
        getActor().setLocation(bench.BenchController.LANE)
        getActor().direction = Direction.RIGHT
        getActor().playAnimation(0, "bench/idle", loop = true)
    }

    override val isDone: Boolean
        get() = isFinished && !isCancelled

    fun complete() = finish()

    fun stop() = finish()

    fun isActive() = isStarted && !isFinished

    /** Hears the actor shown or hidden. */
    open fun onVisibilityChanged(vis: Boolean) {}

    /** Runs [block] when the queue reaches it. */
    fun schedule(block: () -> Unit) = addCallback(block)

    private var priority = 0

    fun setPriority(value: Int) {
        priority = value
    }

    fun getPriority() = priority

    /** How fast the scene's own clock runs: its waits, moves and millisecond hooks, and its children's. */
    var timeScale = 1f

    private var sceneAssets: VillageArena? = null

    val assets: VillageArena
        get() = sceneAssets ?: getVillage()

    fun setAssets(value: VillageArena) {
        sceneAssets = value
    }

    /** Which round of child scenes the scene is at: 1 until its first child scene was added. */
    var loopCount = 1
        private set
    private val sceneListeners = ArrayList<(SceneEvent) -> Unit>()

    /** Hears each child scene end. */
    fun addSceneListener(listener: (SceneEvent) -> Unit) {
        sceneListeners.add(listener)
    }

    /** Queues the child scene [child]; [listener] and the scene listeners hear it end. */
    fun addSceneActivity(child: Location, listener: (SceneEvent) -> Unit) {
        loopCount++
        child.onFinished.add { e ->
            listener(e)
            sceneListeners.toList().forEach { it(e) }
        }
        addAction(child)
    }

    /** Goes on with the next round now, as when the queue runs dry. */
    fun startRide() = updateAnimation()

    fun disposeScript() = sceneListeners.clear()

    fun isSkatingStep(value: Int) = hasState(value)

    fun setSkateState(value: Int) = setState(value)

    fun hasStage(value: Int) = hasState(value)

    fun setStage(value: Int) = setState(value)

    /** Walks the actor to the path node [nodeId]. */
    fun moveTo(nodeId: Int) = addAction(ScriptWait(nodeId))

    /** Sets him walking on the spot, in the scene's walk animation. */
    fun playLoop() {
        getActor().playAnimation(0, getWalkAnimation(getActor().trackAnimNames[0], false) ?: "walk/default", loop = true)
    }

    fun createWalk() = createReturnAction()

    fun createLeaveAction() = createReturnAction()

    fun getSkeleton() = getSpineObject()

    fun getContext() = getVillage()

    fun getGrandpaBody() = getGrandpa()

    fun addFinishListener(listener: (SceneEvent) -> Unit) = onFinished.add(listener)

    /** Runs the queue through, and then ends. */
    fun proceed() = finish()

    fun getSpineContext() = getVillage()

    fun requireIxriTix() = getActor()

    fun getAnimationState() = getSpineObject().state

    fun getView() = getVillage().landscapeView

    /** Moves the animation on track 0 to [frame]. */
    fun resumeAt(frame: Int) {
        getActor().getTrack(0)?.setFrame(frame)
    }
}
