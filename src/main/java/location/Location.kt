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

    fun getComponent() = getActor()

    /** The queue as its actions see it: they may put steps at its head, ahead of what is queued. */
    fun getQueue() = SceneQueue(queue)
}
