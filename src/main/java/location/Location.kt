/*
 * Gives every village scene one step queue, one clock and one actor. run or setActor binds the
 * Creature and the scene's Motion. launch calls the setup hooks in a fixed order and queues the
 * door walk and the start wait. Each tick then moves elapsedTime on, waits out the delay, ticks
 * the current step and advances the queue. Most remaining members are other names that forward to
 * getActor, getVillage, addAction or finish, so scenes written against different names share this
 * same state.
 */
package location

import action.Action
import action.Step

import action.SceneAction
import actions.AnimatedScript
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
import stage.Task
import kotlin.reflect.KClass
import kotlin.random.Random

/**
 * The one base of the village's scenes. A scene belongs to the actor that performs it; it runs a queue of actions
 * and child scenes in order, each started, ticked and finished; when the queue runs dry it asks its queue-empty
 * hooks for more. finish() ends it once its queue has run, cancel() at once; either way its finish hooks run and
 * its listeners hear of it. The hooks carry the several names the scenes override.
 */
abstract class Location(val id: String) : Action(), SceneEvent {
    /**
     * Null until run or setActor gives it. Until then, getActor and everything built on it throw
     * IllegalStateException naming the scene id.
     */
    private var performer: Creature? = null
    private val queue = ArrayDeque<Step>()
    private var current: Step? = null
    private var finishRequested = false
    /**
     * Set by the first addAction and never cleared. From then on, a dry queue that the hooks do
     * not refill ends the scene in advance.
     */
    private var hadActions = false
    /**
     * Numbers given to setState and its aliases. Adding one twice changes nothing, and nothing in
     * the class removes one.
     */
    private val states = HashSet<Int>()
    /**
     * One Motion per scene, attached to the actor by run and setActor. getGait, getMotion and gait
     * all hand out this same object.
     */
    private val motion = Motion()
    /**
     * Read in launch and in end. A scene given a tag marks the actor as going to that activity,
     * and clears the actor's activity when it ends.
     */
    private var activityTag: String? = null
    /**
     * Dispatched as the very last step of end(). addFinishListener and addSceneActivity subscribe
     * here.
     */
    val onFinished = ValueSignal<SceneEvent>()
    /**
     * Seconds counted by onTick from the first tick. The delay, hasTimeLeft and factTime are all
     * measured on it.
     */
    var elapsedTime = 0f
        private set
    /**
     * Defaults to getNode, so a scene may override either name. Null queues no start wait and no
     * turn in launch.
     */
    open val state: SceneState?
        get() = getNode()

    /** Where the scene starts, under the scene's other name for its [state]. */
    open fun getNode(): SceneState? = null

    override val cancelled: Boolean
        get() = isCancelled

    override fun getName() = id

    open fun sceneBody(): SceneBody? = null

    // ── Running ──────────────────────────────────────────────────────────────

    /** Starts the scene on [actor]: init hooks, the walk to the scene's start, then the start hooks. */
    fun run(actor: Creature) {
        performer = actor
        // The Motion is bound to the same actor as the performer. setActor repeats these two
        // steps, so an actor given early is bound again here.
        motion.attach(actor)
        super.start(this)
    }

    /**
     * A child scene started from a parent's queue runs on the parent's actor, so a whole tree of
     * scenes drives one Creature.
     */
    override fun start(owner: Location) = run(owner.getActor())

    override fun launch() {
        doInit()
        onInit()
        initActors()
        doAttach()
        doCreateActors()
        createChildren()
        // The tag is applied before any step is queued, so the actor carries the going activity
        // from the scene's first step on.
        activityTag?.let {
            getActor().goingActivity = it
            getActor().enterGoingActivity()
        }
        // Queued first, the walk out of the well house plays before the start wait, the turn, and
        // anything the start hooks add.
        getHomeOutAnimation(HOME_DIRECTION)?.let { addAction(HomeDoorAction(it)) }
        state?.let {
            // A negative startIndex queues no walk. Otherwise the wait gets the state's target, or
            // Vector2(0f) when the state has none.
            if (it.startIndex >= 0) addAction(ScriptWait(it.startIndex).also { w -> w.setTarget(it.target ?: Vector2(0f)) })
            // A direction of 0 queues no turn.
            if (it.direction != 0) addAction(TurnAction(it.direction))
        }
        onStart()
        onEnter()
        doStart()
        startActivity()
        setupScene()
        doLoad()
        script()
        setupWellScene()
        startAnimations()
        // The first queued step starts in this same call, unless the hooks have set a delay that
        // has not yet passed.
        advance()
    }

    override fun onTick(dt: Float) {
        elapsedTime += dt
        // Once the body's duration has passed, each tick asks finish() and ticks nothing; see
        // hasTimeLeft.
        if (!hasTimeLeft()) return finish()
        // Until elapsedTime reaches the delay, nothing is ticked or started. With setDelay(0.5f),
        // the first half second only adds to the clock.
        if (elapsedTime < delay) return
        current?.tick(dt)
        advance()
    }

    /**
     * Starts the next queued item. A dry queue asks the hooks once a tick; when they add nothing, a scene that has
     * played its actions ends, while one that never had any holds its actor until it is ended.
     */
    private fun advance() {
        var hooksAsked = false
        while (!isFinished) {
            // A step still running, or a delay not yet spent, holds the queue. A null current,
            // meaning nothing has started, lets it go on.
            if (current?.isFinished == false || elapsedTime < delay) return
            val next = queue.removeFirstOrNull()
            current = next
            if (next != null) {
                next.start(this)
                // continue lets steps that finish inside their own start, such as addCallback's,
                // chain one after another within a single call.
                continue
            }
            // Once finish() has been asked for, a drained queue ends the scene at once, before any
            // hook can add more.
            if (finishRequested) return super.finish()
            // The hooks are asked at most once per call. If they added nothing and the scene still
            // runs, it waits here for the next tick.
            if (hooksAsked) return
            hooksAsked = true
            onQueueEmpty()
            updateAnimation()
            selectNextAction()
            doThinking()
            onActionsComplete()
            updateBehavior()
            addSceneActions()
            // When the hooks queued something, the loop goes round and starts it. A scene that
            // never queued a step skips this end and asks the hooks again on the next tick.
            if (queue.isEmpty() && hadActions && !isFinished) return super.finish()
        }
    }

    fun addAction(action: Step) {
        // Every queueing alias funnels here, so any queued step, a child scene included, arms the
        // end-on-empty rule in advance.
        hadActions = true
        queue.addLast(action)
    }

    fun runAction(action: Step) = addAction(action)

    fun append(action: Step) = addAction(action)

    fun queueActivity(action: Step) = addAction(action)

    fun playAnimation(action: Step) = addAction(action)

    fun playAnim(name: String) = addAction(AnimationAction(name))

    fun playLoop(loop: AnimLoopAction) = addAction(loop)

    /**
     * The wrapper finishes inside its own onStart, so advance starts the next step right after the
     * callback, in the same call.
     */
    fun addCallback(callback: () -> Unit) = addAction(object : Action() {
        override fun onStart() {
            callback()
            finish()
        }
    })

    /** Ends the scene once its queue has run. */
    override fun finish() {
        finishRequested = true
        // The scene ends at once only when it has started, its queue is empty and no unfinished
        // step is current. Otherwise the request is kept, and advance ends the scene when it finds
        // the queue drained.
        if (isStarted && queue.isEmpty() && current?.isFinished != false) super.finish()
    }

    fun finishAnimation() = finish()

    override fun cancel() {
        // The queue is dropped before the current step is cancelled, so nothing queued can start
        // afterwards.
        queue.clear()
        current?.cancel()
        super.cancel()
    }

    override fun end(cancelled: Boolean) {
        // A scene that is already finished returns here without running its teardown hooks or its
        // listeners again.
        if (isFinished) return
        super.end(cancelled)
        // The Motion stops first. The hooks then run in a fixed order: finish, dispose, cleanup
        // (which puts grandpa's clothes back), detach and exit.
        motion.stop()
        doFinish()
        onFinish()
        doDispose()
        onDispose()
        cleanup()
        doDetach()
        doExit()
        // A finished scene hears no more of its actor's events.
        (this as? script.ActorDescriptor.OnEvent<*>)?.let { performer?.descriptor?.removeListener(it) }
        // The activity the scene was started for, under its tag or its name, ends with it.
        performer?.let { if (it.activity != null && (it.activity == activityTag || it.activity == getName())) it.clearActivity() }
        // Listeners hear last, after every hook has run and after the actor's activity has been
        // cleared.
        onFinished.dispatch(this)
    }

    // ── Hooks ────────────────────────────────────────────────────────────────

    protected open fun doInit() {}
    protected open fun onInit() {}
    /** Dresses a scene's grandpa for the weather as it starts (see [updateCloth]); cleanup undresses him. */
    protected open fun initActors() {
        // Only a GrandpaActor is dressed. His skin is saved before dressing, so cleanup can
        // restore what he wore before the scene.
        val grandpa = getActor() as? app.village.GrandpaActor ?: return
        everydayClothes = grandpa.skin
        // What he wears follows the season id and the air temperature in Celsius.
        grandpa.getCondition().dress(getSeasonId(), getEnvironment().temperature.celsius)
        updateCloth()
    }

    private var everydayClothes: String? = null

    /** Dresses grandpa for the scene as it starts; the base leaves his clothes as they are. */
    protected open fun updateCloth() {}
    protected open fun doAttach() {}
    protected open fun doCreateActors() {}
    protected open fun createChildren() {}

    protected open fun doStart() {}
    protected open fun startActivity() {}
    protected open fun setupScene() {}
    protected open fun doLoad() {}
    protected open fun script() {}
    protected open fun startAnimations() {}
    override fun onStart() {}
    protected open fun onEnter() {}
    protected open fun setupWellScene() {}
    protected open fun setupWalkTracks() {}

    protected open fun onQueueEmpty() {}
    protected open fun updateAnimation() {}
    protected open fun selectNextAction() {}
    protected open fun doThinking() {}
    protected open fun onActionsComplete() {}
    protected open fun updateBehavior() {}
    protected open fun addSceneActions() {}

    protected open fun doFinish() {}
    protected open fun onFinish() {}
    protected open fun doDispose() {}
    protected open fun onDispose() {}
    protected open fun cleanup() {
        val grandpa = getActor() as? app.village.GrandpaActor ?: return
        // The cloth is set only when the skin has changed. An override of cleanup that does not
        // call super leaves the scene's clothes on him.
        if (grandpa.skin != everydayClothes) grandpa.setCloth(everydayClothes)
    }
    protected open fun doDetach() {}
    protected open fun doExit() {}

    open fun onAnimationEvent(track: SpineTrackEntry, eventName: String) {}

    /** Whether a day may draw this scene now; each scene says so under one of these names. */
    open fun isAvailable() = canStart()

    /**
     * Each link of the chain forwards to the next, down to isPickingSeason, which answers true.
     * Overriding one link changes every name above it, not those below.
     */
    open fun canStart() = isActive()

    open fun isActive() = isPossible()

    open fun isPossible() = isPickingSeason()

    open fun isPickingSeason() = true

    // ── Animation rules, with their base answers ─────────────────────────────

    open fun getMixDuration(cur: String, next: String) = getTransitionDuration(cur, next)

    open fun getTransitionDuration(cur: String, next: String) = getTransitionDelay(cur, next)

    /**
     * There is no blend into the first animation on a track, where cur is empty, and 0.2 s between
     * any two others. getMixDuration and getTransitionDuration end here unless they are
     * overridden.
     */
    open fun getTransitionDelay(cur: String, next: String) = if (cur.isEmpty()) 0f else 0.2f

    open fun getTurnAnimation(walkAnim: String, back: Boolean): String? = getRotationAnim(walkAnim, back)

    /**
     * Only a turn across z, with z true, has a turn animation, walk/turn. Every other turn gets
     * null.
     */
    open fun getRotationAnim(walkAnim: String, z: Boolean): String? = if (z) "walk/turn" else null

    open fun isLookAroundAllowed(baseAnim: String) = true

    open fun canPlayBaseAnim(baseAnim: String) = isAnimAllowed(baseAnim)

    open fun isAnimAllowed(baseAnim: String) = true

    /**
     * getWalkAnimation, resolveAnimation and resolveWalkAnim chain downward. Example: with a gait
     * named skate and an idle type slow, a walk that is not dwelling resolves to skate/slow,
     * whatever animName was.
     */
    open fun getWalkAnimation(animName: String, dwell: Boolean): String? = resolveAnimation(animName, dwell)

    open fun resolveAnimation(walkAnim: String, loop: Boolean): String? = resolveWalkAnim(walkAnim, loop)

    /** His walk from [walkAnim]: his gait's, or, dwelling ([rev]), the animation he keeps. */
    open fun resolveWalkAnim(walkAnim: String, rev: Boolean): String = if (rev) walkAnim else "${getActor().gaitName}/${getActor().getIdleType()}"

    open fun getAnimSpeed(track: Int, name: String) = 1f

    open fun getWalkSpeed() = baseWalkSpeed

    val baseWalkSpeed: Float
        get() = getActor().walkSpeed

    protected open fun resetPose() = getActor().resetAnimation()

    // ── The actor ────────────────────────────────────────────────────────────

    fun getActor(): Creature = checkNotNull(performer) { "scene $id has no actor yet" }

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

    /**
     * The actor's world z comes back as the vector's y, the same way placeAt reads it.
     */
    fun getActorPosition() = Vector2(getActor().worldX, getActor().worldZ)

    fun getDirectionFactor() = Direction.toSign(getActor().direction)

    fun hasTrack(track: Int) = getActor().getTrack(track) != null

    /**
     * The direction is set before setStand, so he stands facing the new way.
     */
    fun setStandDirection(direction: Int) {
        getActor().direction = direction
        getActor().setStand()
    }

    fun prepare() {
        motion.stop()
        getActor().resetAnimation()
    }

    /**
     * Example: a node at (300, 200) with an offset of (20, 0) puts him at x 320, z 200. The
     * vector's y becomes world z.
     */
    fun placeAt(nodeId: Int, offset: Vector2) {
        val position = getPathGraph().getNode(nodeId).getPosition().added(offset)
        getActor().worldX = position.x
        getActor().worldZ = position.y
    }

    /** The walk home, to the actor's house node. */
    fun createReturnAction(): Step = ScriptWait(HOME_NODE)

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

    /**
     * Every scene draws from the same WeightedRandom.random.
     */
    fun getRandom(): Random = chance.WeightedRandom.random

    // ── The village, its sounds and its weather ─────────────────────────────

    fun getVillage() = getActor().arena as VillageArena

    fun host() = getVillage()

    fun landscape() = getVillage()

    fun getPathGraph() = PathGraph

    fun getSoundPlayer() = sounds

    /**
     * Read from the actor's village on every access, so each sound alias below follows the arena
     * the actor is in at that moment.
     */
    private val sounds: SoundPlayer
        get() = getVillage().sounds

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

    // ── Further names the scenes use ─────────────────────────────────────────

    private var delay = 0f
    private var doorState = 0
    /**
     * States passed to lockDoor. hasDoorState answers false for them, and nothing in the class
     * unlocks one.
     */
    private val lockedDoorStates = HashSet<Int>()
    var sceneMode = 0
        private set
    open val idleTask: Task? = null

    /** The walk and door animations of coming out of the scene's house, facing [dir]; none by default. */
    open fun getHomeOutAnimation(dir: Int): Pair<String, String>? = null

    /**
     * The delay is measured on elapsedTime from the scene's start, not from this call.
     * setDelay(2f) at 3 s of scene time holds nothing back.
     */
    fun setDelay(seconds: Float) {
        delay = seconds
    }

    fun timing() = this

    /**
     * No body, or a negative duration, means there is no limit. With a duration of 10 s, an
     * elapsed 9.9 s is still in time and 10 s is not.
     */
    fun hasTimeLeft() = (sceneBody()?.duration ?: -1f).let { it < 0f || elapsedTime < it }

    fun setMode(value: Int) {
        sceneMode = value
    }

    fun landscapeContext() = getVillage().context

    fun seasonId() = getSeasonId()

    fun getSeason() = getSeasonId()

    fun componentContext() = getVillage()

    fun eventDispatcher() = getActor().descriptor

    fun grandpa() = getVillage().grandpa

    fun village() = getVillage()

    fun getHost() = getVillage()

    fun getView() = getVillage().landscapeView

    fun getLandscape() = getVillage().view

    val location
        get() = getVillage()

    val camera
        get() = getVillage().camera

    @get:JvmName("randomValue")
    val random: Random
        get() = getRandom()

    fun soundPlayer() = sounds

    val context
        get() = sounds

    val audio
        get() = sounds


    fun animator() = getActor()

    val mainGait
        get() = getActor()

    fun node() = getActor()

    fun skeleton() = getActor()

    fun getFigure() = getActor()

    fun body() = getActor()

    fun area() = PathGraph

    val grid
        get() = PathGraph

    fun runActionOnScene(action: Step) = addAction(action)

    /** A walk begins: the scene sets up its walk tracks. */
    fun startWalk() = setupWalkTracks()

    /** Queues an [AnimatedScript] as one step. */
    fun append(script: AnimatedScript) = addAction(object : Action() {
        override fun getName() = script.getName()

        // The script begins with the wrapper as its action and receives its ticks. The wrapper has
        // no finish of its own, so the queue moves on only once something finishes it.
        override fun onStart() = script.begin(this)

        override fun onTick(dt: Float) = script.onUpdate(dt)
    })

    fun getScriptRunner() = this

    /**
     * The class of the step now running, or null when no step is current.
     */
    fun getCurrentScriptClass(): KClass<*>? = current?.let { it::class }

    /** Placing him directly is possible while he is not on the stage, where no one sees him jump. */
    fun canPlaceDirectly(layer: Int) = getActor().parent == null || !getActor().isVisible

    fun placeAt(position: Vector2) {
        getActor().worldX = position.x
        getActor().worldZ = position.y
    }

    fun enter() = getActor().enterStage()

    /** The scene's actor comes onto the stage if he is not on it. */
    fun startScene() {
        if (getActor().parent == null) enter()
    }

    /**
     * Being within less than one world unit of the node counts as standing at it.
     */
    fun isAtSpot(spot: Int) = getActorPosition().sub(PathGraph.getNode(spot).getPosition()).length() < 1f

    fun placeAtSpot(spot: Int) = placeAt(spot, Vector2(0f))

    /** Grandpa stands at the apple tree. */
    fun placeGrandpa() = placeAt(TREE_NODE, Vector2(0f))

    fun createExitAction() = ScriptWait(HOME_NODE)

    fun hasDoorState(state: Int) = state !in lockedDoorStates

    fun setDoorState(state: Int) {
        doorState = state
    }

    fun lockDoor(state: Int) {
        lockedDoorStates.add(state)
    }

    /** Holds the door of the well house at a frame of its current state's animation. */
    fun showDoorFrame(frame: Int) {
        // Plays on track 1 of the well, animation door_ followed by the state. After
        // setDoorState(2), showDoorFrame(5) holds door_2 at frame 5.
        getVillage().well().setAnimationFrame(1, "door_$doorState", frame)
    }

    /** He comes out of the scene's house, the well house: his walk out there, and the door's animation. */
    private inner class HomeDoorAction(private val animations: Pair<String, String>) : Action() {
        override fun onStart() {
            // He is put at the well's x, with z 0, before the walk out starts.
            placeAt(getVillage().well().worldX.let { Vector2(it, 0f) })
            getVillage().well().playAnimation(1, animations.second)
            // The step finishes when his track 0 animation completes. The door plays on the well's
            // track 1 alongside it without holding the step.
            getActor().playAnimation(0, animations.first, onComplete = { finish() })
        }
    }

    /** He comes onto the stage. */
    class EnterAction : Action() {
        override fun onStart() {
            // Finishes inside onStart, so the queue goes straight on to the next step.
            getTargetActor().enterStage()
            finish()
        }
    }

    /** He walks a few steps on, the way he faces. */
    class MoveAction : ScriptWait(ScriptWait.NO_NODE) {
        override fun onStart() {
            val actor = getTargetActor()
            // The target is taken when the step starts, from where he stands then: x plus
            // MOVE_DISTANCE times Direction.toSign of his direction, at the same z. Example: at x
            // 400 with a sign of -1, he walks to x 300.
            setTarget(Vector2(actor.worldX + Direction.toSign(actor.direction) * MOVE_DISTANCE, actor.worldZ))
            super.onStart()
        }
    }

    companion object {
        const val HOME_DIRECTION = 1
        const val TREE_NODE = 8
        const val MOVE_DISTANCE = 100f
        /**
         * createReturnAction, createExitAction, createWalk and createLeaveAction all wait on this
         * node.
         */
        const val HOME_NODE = 2
    }

    // ── Members the winter, sled, fishing, skating, present and bench scenes use ──

    /** Set by winter scenes: a day draws them only in winter. */
    var winterLevel = false

    /**
     * Another name for winterLevel. isWinterLevel answers false for a flagged scene unless the
     * season id is winter.
     */
    var winterMode: Boolean
        get() = winterLevel
        set(value) {
            winterLevel = value
        }

    /** Whether a day may draw this scene now, by the scene's own rules and its winter flag. */
    open fun isWinterLevel() = isAvailable() && isPossible() && (!winterLevel || getSeasonId() == "winter")

    fun isDebug() = rs.core.MpLogger.rd

    fun getDirection() = getActor().direction

    /** How far the actor leans off his way, across it; the base leans not at all. */
    open fun getSway() = 0f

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

    @get:JvmName("seasonValue")
    val season: String
        get() = getSeasonId()

    fun addDelay(ms: Long) = addAction(action.WaitAction(ms))

    fun waitFor(ms: Long) = addDelay(ms)

    fun addActivity(action: Step) = addAction(action)

    fun addScript(action: Step) = addAction(action)

    fun addAnimation(name: String) = playAnim(name)

    fun runAnimation(name: String) = playAnim(name)

    /** The actor enters the stage and stands ready for the scene. */
    fun setupActors() {
        getActor().enterStage()
        prepare()
    }

    /** The actor is let go: visible, standing idle, his props put down. */
    fun releaseActors() {
        getActor().isVisible = true
        getActor().resetAnimation()
        getActor().releaseResources()
    }

    /** Hears of each of the scene's script actions ending. */
    open fun onActionFinish(finished: action.ScriptAction) {}

    /**
     * The fraction of a millisecond carried from one tick to the next, so the millisecond hooks
     * lose no time to rounding.
     */
    private var updateRemainder = 0f

    /** Ticks the scene and then its millisecond hooks. */
    override fun tick(dt: Float) {
        // A tick before the scene starts, or after it ends, does nothing, not even the millisecond
        // hooks.
        if (!isStarted || isFinished) return
        // The scene's clock and every child ticked from onTick get dt times timeScale. A child
        // scales again by its own timeScale, so 0.5 inside 0.5 runs at a quarter of the speed.
        super.tick(dt * timeScale)
        updateRemainder += dt * timeScale * 1000f
        // Example: 16.6 ms of scaled time passes 16 to the hooks and keeps 0.6. The next 16.6
        // makes 17.2, which passes 17 and keeps 0.2.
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
        // The seat is chosen by identity with the village's grandma. Any other actor takes
        // grandpa's seat.
        val id = if (getActor() === getVillage().grandma) world.CharacterId.GRANDMA else world.CharacterId.GRANDPA
        // getValue throws NoSuchElementException when the seat map has no entry for the id.
        getActor().worldX = bench.BenchController.getSeatPositions().getValue(id).toFloat()
        getActor().worldZ = getPathGraph().getSpot(bench.BenchController.LANE).getZ()
        getActor().setLocation(bench.BenchController.LANE)
        getActor().direction = Direction.RIGHT
        // The bench idle loops on track 0 until something else plays there.
        getActor().playAnimation(0, "bench/idle", loop = true)
    }

    /**
     * A scene ended by cancel does not count as done.
     */
    override val isDone: Boolean
        get() = isFinished && !isCancelled

    fun complete() = finish()

    fun stop() = finish()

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

    /**
     * Until setAssets is called, assets falls back to the actor's village on every read.
     */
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
        // Counted when the child is queued, not when it runs. Two calls bring loopCount from 1 to
        // 3 before either child starts.
        loopCount++
        child.onFinished.add { e ->
            listener(e)
            // A copy of the list is walked, so a listener that adds another does not disturb this
            // round. After disposeScript, a child that was already queued reaches only its own
            // listener.
            sceneListeners.toList().forEach { it(e) }
        }
        addAction(child)
    }

    /** Goes on with the next round now, as when the queue runs dry. */
    fun startRide() = updateAnimation()

    fun disposeScript() = sceneListeners.clear()

    /**
     * Skate steps, stages and states all share the one state set, so a single number stands for
     * all of them.
     */
    fun isSkatingStep(value: Int) = hasState(value)

    fun setSkateState(value: Int) = setState(value)

    fun hasStage(value: Int) = hasState(value)

    fun setStage(value: Int) = setState(value)

    /** Walks the actor to the path node [nodeId]. */
    fun moveTo(nodeId: Int) = addAction(ScriptWait(nodeId))

    /** Sets him walking on the spot, in the scene's walk animation. */
    fun playLoop() {
        // The walk is resolved from the name playing on his track 0 through the scene's
        // getWalkAnimation. walk/default plays when that gives null.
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

    /** Moves the animation on track 0 to [frame]. */
    fun resumeAt(frame: Int) {
        // With no entry on track 0, nothing happens.
        getActor().getTrack(0)?.setFrame(frame)
    }

    fun getComponent() = getActor()

    /** The queue as its actions see it: they may put steps at its head, ahead of what is queued. */
    fun getQueue() = SceneQueue(queue)

    // ── The workout's names ──────────────────────────────────────────────────

    @get:JvmName("gaitValue")
    val gait: Motion
        get() = motion

    fun play(action: Action) = addAction(action)

    /**
     * A SceneAction is queued by its step.
     */
    fun play(action: SceneAction) = addAction(action.step)

    /** The scene's setup is queued: it ends once its queue has run. */
    fun finishSetup() = finish()

    /** [listener] hears the scene when its queue comes to this point. */
    fun addEventListener(listener: (SceneEvent) -> Unit) = addCallback { listener(this) }

    /** Where his walk stands now, in the world (x, z). */
    val wp: Vector2
        get() = getActorPosition()

    /** The village's path nodes, the scene's bones. */
    val armature
        get() = PathGraph

    /** Turns him to face [direction] at once, as an animation that turns him ends. */
    fun setAnimationMode(direction: Int) {
        getActor().direction = direction
    }

    /** The scene's hand on its actor's tracks: [playOnce] and a [setAnimation] that may queue. */
    val animationState
        get() = this

    fun playOnce(track: Int, name: String, loop: Boolean) = getActor().playAnimation(track, name, loop)

    /** With [queue], the animation starts once those on the track have played, at once if they already have. */
    fun setAnimation(track: Int, name: String, loop: Boolean, queue: Boolean): SpineTrackEntry {
        val playing = getActor().trackEntry(track)
        return getActor().playAnimation(track, name, loop, queue = queue && playing != null && !playing.isComplete)
    }

    // ── Grandpa's and grandma's day: timed scenes, their candidates and their child scenes ──

    /** The scene's weight when a day draws among its candidates. */
    var depth = 1f

    /** A loopable scene goes on when a child scene it started ends; one that is not goes inactive. */
    private var loopable = true

    fun setLoopable(value: Boolean) {
        loopable = value
    }

    /** Gives the scene its actor before it runs: a day's candidates are asked by their actor whether they may run. */
    fun attachTo(actor: Creature) = setActor(actor)

    fun actor() = getActor()

    fun id() = id

    /** Answers an activity asked of its actor: accepted while the actor has it. */
    open fun onActivityRequested(activityId: String): scene.ActivityResult =
        if (getActor().isActivityActive(activityId)) scene.ActivityResult.ACCEPT else scene.ActivityResult.REJECT

    /** A scene's timer: its rounds, each from a wait of the scene ending to the end of the child scene that began. */
    class Timer {
        var isActive = false
            private set
        var rounds = 0
            private set

        fun entered() {
            isActive = true
        }

        /** The scene has left the round its timer began. */
        fun exited() {
            isActive = false
            // rounds counts only exits, so entering twice without an exit in between still makes
            // one round.
            rounds++
        }
    }

    private val sceneTimer = Timer()

    fun getTimer() = sceneTimer

    /**
     * A wait of the scene's (its timer) ended: the scene is active. When that gave it nothing to do, it looks for a
     * visitor from the sky ([checkAbduction]) before its queue runs dry.
     */
    fun activate() {
        sceneTimer.entered()
        // checkAbduction runs only when onActivate agrees and nothing is queued. A subclass that
        // returns false from onActivate skips it.
        if (onActivate() && queue.isEmpty()) checkAbduction()
    }

    open fun onActivate() = true

    /** A child scene it started ended; the base leaves its timer's round. */
    open fun onDeactivate(): Boolean {
        sceneTimer.exited()
        return true
    }

    /** The scene found nothing to do on its activation; a day may be visited from the sky then. The base is not. */
    protected open fun checkAbduction() {}

    /** Queues [child] (a scene, or a script); when it ends, a scene that is not loopable goes inactive. */
    fun runSubScript(child: Step) {
        // loopable is read when the child ends, not when it is queued. A loopable scene leaves its
        // timer as it is.
        child.whenDone { if (!loopable) onDeactivate() }
        addAction(child)
    }

    fun startChild(child: Location) = runSubScript(child)

    /** Queues [child] and calls [callback] when it ends, cut short or not. */
    fun runChildThen(child: Step, callback: (SceneEvent) -> Unit) {
        // The callback is registered before runSubScript adds its own. A plain step that is not a
        // SceneEvent reaches it wrapped, carrying only its cancelled state.
        child.whenDone { step ->
            callback(step as? SceneEvent ?: object : SceneEvent {
                override val cancelled = step.isCancelled
                override val isCancelled = step.isCancelled
            })
        }
        runSubScript(child)
    }

    /**
     * Queues a callback, as addEventListener does. The listener hears the scene when the queue
     * reaches this point.
     */
    fun addFinishCallback(listener: (SceneEvent) -> Unit) = addEventListener(listener)

    fun playReaction(name: String) = playAnim(name)

    fun season() = getSeasonId()

    fun dayContext() = landscapeContext()

    fun rain() = landscapeContext().precipitation

    fun stage() = getVillage()

    /** The neighbour: the pig. */
    fun neighbor(): Creature = getVillage().pig

    // ── The village's debug table (LevelActions): its flags and the actor given ahead ──

    /** The bits the one who starts the scene passes; bit 0: the actor comes on the stage for it. */
    var flags = 0u
        private set

    /**
     * ActivityScene reads 1u as ON_STAGE and 2u as WALK_HOME in doStart, so the flags have to be
     * set before the scene starts.
     */
    fun setFlags(value: UInt) {
        flags = value
    }

    /** Gives the scene its actor before it runs, so that its setup may place him; run() gives him again. */
    fun setActor(actor: Creature) {
        performer = actor
        motion.attach(actor)
    }

    // ── Members the mushroom scene uses ──

    /** How many times their own speed the scene's walk animations play at. */
    open fun getSpeedScale() = 1f

    /** Whether [baseAnim] is one of the scene's walks, played at the speed scale. */
    open fun isWalkAnim(baseAnim: String) = baseAnim.startsWith("walk")

    /**
     * Example: with getSpeedScale at 1.5, walk/default plays at 1.5 and idle/default at 1. Any
     * name starting with walk counts as a walk.
     */
    fun speedScaleOf(anim: String) = if (isWalkAnim(anim)) getSpeedScale() else 1f

    fun ixriTix() = getActor()

    fun landscapeView() = getVillage().landscapeView

    /** The view's stage, as the scenes reach it. */
    val landscapeview.LandscapeView.stage: landscapeview.Stage?
        get() = getStage()

    fun sceneContext() = getVillage()

    fun seasonState() = getVillage().context

    /** The scene's time so far, in milliseconds. */
    val factTime: Long
        get() = (elapsedTime * 1000).toLong()

    fun addWait(ms: Long) = addDelay(ms)

    fun clearAllTracks() = getActor().clearAllTracks()

    /** He may come in from a side of the view while he is not on the stage, where he may be placed directly. */
    fun canEnterFrom(side: Int) = canPlaceDirectly(0)

    /** He comes onto the stage just out of the view on [side], facing in. */
    fun enterFrom(side: Int) {
        // He faces the opposite of the side he comes in from, so he looks into the view. Only x is
        // set, and z stays where it was.
        getActor().direction = Direction.opposite(side)
        getActor().worldX = getActor().offViewportWorldX(side)
        enter()
    }

    fun setWorldPos(position: Vector2) = placeAt(position)

    /** Ends the scene once its queue has run, for the day to draw the next. */
    fun scheduleNext() = finish()
}
