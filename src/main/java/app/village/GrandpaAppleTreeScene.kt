/*
 * Runs the scene where grandpa kicks and shakes the village apple tree. setupScene claims the
 * tree, queues a season-dependent series of kick, shake and apple actions, then starts playback.
 * Each action's start plays a body animation on grandpa and, for tree actions, a tree track and an
 * optional apple animation, with sounds on "snd" events. Its update eases grandpa toward the tree
 * node, decays the camera offset, keeps the apples with him and waits until both track 0s finish.
 * The tree's currentUser is shared state: setupScene refuses to run while it is set and then sets
 * it to grandpa, onStart sets it to null, and the idle task is ready only when it is null.
 */
package app.village

import action.Action
import ixritix.SpineGaitActor
import gait.AnimationParams
import geom.Vector2
import geom.Vector3
import rs.lib.mp.spine.SpineAnimationState
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import scene.SceneEvent
import scene.levels.AppleTreeActor
import script.ActorDescriptor
import stage.Task
import timing.GameSpeed
import kotlin.math.exp

/**
 * The ActorDescriptor.Listener part is met by onEvent, which hands every event to onShakeEvent.
 */
class GrandpaAppleTreeScene : GrandpaBaseScene("grandpa_apple_tree"), ActorDescriptor.Listener {

    /**
     * The idle task is built once, on the first read of idleTask, and the same instance is
     * returned after that.
     */
    private val task = lazy { this.createTask() }
    /**
     * These are indexed by action index 0..7 and are the fallback names in pickShakeAnim. Indices
     * 2 and 3 hold the same name, so outside autumn and winter both play the same mega shake.
     * getRotationAnim also checks membership in this array.
     */
    private val shakeAnimNames = arrayOf<String>("tree/kick_tree", "tree/shake_apple_tree", "tree/shake_apple_tree_mega", "tree/shake_apple_tree_mega", "apple/juggle apples", "reaction/look_in_the_sky", "apple/collection", "apple/eat")
    /**
     * Only indices 0..3 are read, through pickTrackAnim. The tree's return to idle passes "idle"
     * directly.
     */
    private val trackAnimNames = arrayOf<String>("kick_tree", "shake_apple_tree", "shake_apple_tree_mega", "shake_apple_tree_mega2", "idle")
    /**
     * These are the seasons that allow the kick in the random loop and the apple collection,
     * juggle or eat ending in setupScene. It holds only "summer".
     */
    private val seasons = mutableListOf<String>("summer")


    /**
     * The index chooses the animations through the pick* methods and the sound handler through the
     * when in start. Indices 4..7 play only a body animation, for example 5 plays
     * "tree/kick_tree"'s neighbour at index 5, "reaction/look_in_the_sky".
     */
    inner class TreeAction(private val index: Int) : Action() {
        private val name = "action(" + this.index + ")"

        // Ignores every event except one of type EVENT named "snd", and loads the clip again on
        // each such event. The three handlers below follow the same pattern with other clips.
        private fun playKickSound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                val sound = this@GrandpaAppleTreeScene.context.load("kick.ogg")
                this@GrandpaAppleTreeScene.context.play(sound)
            }
        }

        private fun playTreeShakeSound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                val sound = this@GrandpaAppleTreeScene.context.load("treeshake.ogg")
                this@GrandpaAppleTreeScene.context.play(sound)
            }
        }

        private fun playTreeShake2Sound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                val sound = this@GrandpaAppleTreeScene.context.load("treeshake2.ogg")
                this@GrandpaAppleTreeScene.context.play(sound)
            }
        }

        private fun playKick2Sound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                val sound = this@GrandpaAppleTreeScene.context.load("kick2.ogg")
                this@GrandpaAppleTreeScene.context.play(sound)
            }
        }

        override val actionName: String
            get() = this.name

        // Sets the camera offset, plays the body animation on track 0 with a 0.1 mix, attaches the
        // sound handler for the index, and for indices below 3 also starts the tree and apple
        // animations.
        override fun start() {
            val camDelta = this@GrandpaAppleTreeScene.camera.offset
            val point = Vector2(0.0f)
            val targetX = point.values[0]
            val targetZ = point.values[1]

            // Writes the components of a fresh Vector2(0.0f) into the X and Z of the object
            // returned by camera.offset. Y is left as it was.
            camDelta.values[0] = targetX
            camDelta.values[2] = targetZ
            val spineAnim = this@GrandpaAppleTreeScene.pickShakeAnim(this.index)
            val entry = this@GrandpaAppleTreeScene.animations.play(0, AnimationParams(spineAnim, false, mixDuration = 0.1f))
            // Index 0 gets the kick sound, 1 the tree shake and 2 and 3 the second shake sound.
            // Other indices get no listener, and a null entry also skips the listener.
            when (this.index) {
                0 -> if (entry != null) {
                    entry.setListener{ state, type, entry, eventName -> playKickSound(state, type, entry, eventName) }
                }

                1 -> if (entry != null) {
                    entry.setListener{ state, type, entry, eventName -> playTreeShakeSound(state, type, entry, eventName) }
                }

                2 -> if (entry != null) {
                    entry.setListener{ state, type, entry, eventName -> playTreeShake2Sound(state, type, entry, eventName) }
                }

                3 -> if (entry != null) {
                    entry.setListener{ state, type, entry, eventName -> playTreeShake2Sound(state, type, entry, eventName) }
                }
            }
            // Only tree actions 0..2 drive the apple tree and the apples. Indices 3 and above play
            // only the single animation above.
            if (this.index < 3) {
                val trackAnim = this@GrandpaAppleTreeScene.pickTrackAnim(this.index)
                var track = this@GrandpaAppleTreeScene.appleTree.playTrack(0, trackAnim, false, false)
                // The time scale is read once here, so a later change in game speed does not reach
                // this track.
                track.setTimeScale(GameSpeed.getTimeScale())
                track.setListener{ state, type, entry, eventName -> playKick2Sound(state, type, entry, eventName) }
                val appleAnim = this@GrandpaAppleTreeScene.pickAppleAnim(this.index)
                // A null apple animation leaves the apples' visibility and animation as they were.
                if (appleAnim != null) {
                    this@GrandpaAppleTreeScene.apples.setVisible(true)
                    this@GrandpaAppleTreeScene.apples.setScale(this.actor.scale)
                    this@GrandpaAppleTreeScene.apples.setAnimation(0, appleAnim, false, false)
                }
            }
        }

        // Runs every frame until isIdleReady returns true.
        override fun update(dt: Float) {
            val position = this@GrandpaAppleTreeScene.grid.getPoint(TREE_NODE).position

            // For example, dt = 0.5 gives alpha ≈ 0.368, which moves grandpa about 63% of the
            // remaining distance toward the target in that frame. Being time-based, the easing is
            // the same at any frame rate.
            val alpha = exp((-2.0f) * dt)

            this.actor.worldX = position.values[0] + (this.actor.worldX - position.values[0]) * alpha
            // The target Z is the node's second coordinate minus one, so grandpa settles one unit
            // off the tree node.
            this.actor.worldZ = (position.values[1] - 1.0f) + (this.actor.worldZ - (position.values[1] - 1.0f)) * alpha

            val camera = this@GrandpaAppleTreeScene.camera
            val camDelta = camera.offset
            // The offset shrinks by 0.7 each frame, whatever dt is. After three frames it is 0.343
            // of its start value.
            camera.offset = Vector3(camDelta.values[0] * 0.7f, camDelta.values[1] * 0.7f, camDelta.values[2] * 0.7f)

            // The predicate has a side effect: on success it switches the tree to looping idle.
            this.waitUntil(dt, { isIdleReady() })

            this@GrandpaAppleTreeScene.apples.worldX = this.actor.worldX
            this@GrandpaAppleTreeScene.apples.worldY = this.actor.worldY
            // The apples follow the hero at the same one-unit Z offset.
            this@GrandpaAppleTreeScene.apples.worldZ = this.actor.worldZ - 1.0f
        }

        // Returns true only when grandpa's gait track 0 and the tree spine's track 0 are each
        // absent or complete. On that call it restarts the tree on a looping "idle" at the current
        // game speed.
        private fun isIdleReady(): Boolean {
            val gaitEntry = this@GrandpaAppleTreeScene.mainGait.getTrack(0)
            val spineEntry = treeSpine.getState().getCurrent(0)
            if ((gaitEntry == null || gaitEntry.isComplete) && (spineEntry == null || spineEntry.isComplete)) {
                val entry = appleTree.playTrack(0, "idle", true, false)
                entry.setTimeScale(GameSpeed.getTimeScale())
                return true
            }
            return false
        }
    }

    /**
     * This is the scene's idle task. Its readiness depends only on the tree having no user.
     */
    private inner class IdleTask  : Task() {

        init {
            this.setPriority(8)
            this.setCyclic(true)
            this.setChance(-1.0f)
            this.setOrder(1)
        }

        override fun isReady(): Boolean {
            // Ready only while no one else uses the tree.
            return this@GrandpaAppleTreeScene.appleTree.currentUser == null
        }

        /**
         * Ties the task to this scene.
         */
        override fun getScene(): SceneEvent {
            return this@GrandpaAppleTreeScene
        }
    }

    /**
     * This is the mega shake that setupScene picks as random choice 2. Unlike TreeAction, it has
     * no index and always uses index 3.
     */
    inner class ShakeMega2Action : Action() {
        private val name = "shakeMega2"

        override val actionName: String
            get() = this.name

        override fun start() {
            val camDelta = this@GrandpaAppleTreeScene.camera.offset
            val point = Vector2(0.0f)
            val targetX = point.values[0]
            val targetZ = point.values[1]

            camDelta.values[0] = targetX
            camDelta.values[2] = targetZ
            // This plays the index-3 animations. Unlike TreeAction(3), it also drives the apple
            // tree and the apples.
            val spineAnim = this@GrandpaAppleTreeScene.pickShakeAnim(3)
            val entry = this@GrandpaAppleTreeScene.animations.play(0, AnimationParams(spineAnim, false, mixDuration = 0.1f))
            // A null entry means no sound is attached.
            entry?.setListener{ state, type, entry, eventName -> playTreeShake2Sound(state, type, entry, eventName) }
            val trackAnim = this@GrandpaAppleTreeScene.pickTrackAnim(3)
            val track = this@GrandpaAppleTreeScene.appleTree.playTrack(0, trackAnim, false, false)
            track.setTimeScale(GameSpeed.getTimeScale())
            track.setListener{ state, type, entry, eventName -> playKick2Sound(state, type, entry, eventName) }
            val appleAnim = this@GrandpaAppleTreeScene.pickAppleAnim(3)
            if (appleAnim != null) {
                this@GrandpaAppleTreeScene.apples.setVisible(true)
                this@GrandpaAppleTreeScene.apples.setScale(this.actor.scale)
                this@GrandpaAppleTreeScene.apples.setAnimation(0, appleAnim, false, false)
            }
        }

        /**
         * It moves grandpa, the camera and the apples exactly as TreeAction.update does.
         */
        override fun update(dt: Float) {
            val position = this@GrandpaAppleTreeScene.grid.getPoint(TREE_NODE).position

            val alpha = exp((-2.0f) * dt)

            this.actor.worldX = position.values[0] + (this.actor.worldX - position.values[0]) * alpha
            this.actor.worldZ = (position.values[1] - 1.0f) + (this.actor.worldZ - (position.values[1] - 1.0f)) * alpha

            val camera = this@GrandpaAppleTreeScene.camera
            val camDelta = camera.offset
            camera.offset = Vector3(camDelta.values[0] * 0.7f, camDelta.values[1] * 0.7f, camDelta.values[2] * 0.7f)

            this.waitUntil(dt, { isIdleReady() })

            this@GrandpaAppleTreeScene.apples.worldX = this.actor.worldX
            this@GrandpaAppleTreeScene.apples.worldY = this.actor.worldY
            this@GrandpaAppleTreeScene.apples.worldZ = this.actor.worldZ - 1.0f
        }

        private fun isIdleReady(): Boolean {
            val gaitEntry = this@GrandpaAppleTreeScene.mainGait.getTrack(0)
            val spineEntry = this@GrandpaAppleTreeScene.treeSpine.getState().getCurrent(0)
            if ((gaitEntry == null || gaitEntry.isComplete) && (spineEntry == null || spineEntry.isComplete)) {
                val entry = this@GrandpaAppleTreeScene.appleTree.playTrack(0, "idle", true, false)
                entry.setTimeScale(GameSpeed.getTimeScale())
                return true
            }
            return false
        }

        /**
         * TreeAction's handlers are private to that class, so this action carries its own copies.
         */
        private fun playTreeShake2Sound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                val sound = this@GrandpaAppleTreeScene.context.load("treeshake2.ogg")
                this@GrandpaAppleTreeScene.context.play(sound)
            }
        }

        private fun playKick2Sound(state: SpineAnimationState, type: Int, entry: SpineTrackEntry, eventName: String) {
            if (type == SpineTrackEntry.EVENT && eventName == "snd") {
                val sound = this@GrandpaAppleTreeScene.context.load("kick2.ogg")
                this@GrandpaAppleTreeScene.context.play(sound)
            }
        }
    }

    /**
     * For any shake or apple animation, grandpa turns to "rotation/0" when z is true and skips
     * rotation when z is false. All other walks defer to the base scene.
     */
    override fun getRotationAnim(walkAnim: String, z: Boolean): String? {
        if (shakeAnimNames.contains(walkAnim)) {
            if (z) {
                return "rotation/0"
            }
            return null
        }
        return super.getRotationAnim(walkAnim, z)
    }

    /**
     * The tree is read from the village on each access, and treeSpine and apples are derived from
     * it the same way.
     */
    private val appleTree: AppleTreeActor
        get() {
            return this.getVillage().appleTree
        }

    private val treeSpine: SpineObject
        get() {
            return this.appleTree.spine
        }

    private val apples: SpineGaitActor
        get() {
            return this.appleTree.getApples()
        }

    /**
     * Winter and autumn override indices 0, 2 and 3 only. Every other case falls through to the
     * array, so index 1 is always "tree/shake_apple_tree".
     */
    private fun pickShakeAnim(index: Int): String {
        when (index) {
            0 -> if (this.getSeason() == "winter") {
                return "tree/kick_winter_tree"
            }
            2 -> {
                if (this.getSeason() == "winter") {
                    return "tree/shake_winter_tree_mega"
                }

                if (this.getSeason() == "autumn") {
                    return "tree/shake_autumn_tree_mega"
                }
            }
            3 -> {
                if (this.getSeason() == "winter") {
                    return "tree/shake_winter_tree_mega"
                }

                if (this.getSeason() == "autumn") {
                    return "tree/shake_autumn_tree_mega2"
                }
            }
        }

        // Indices outside 0..7 would throw here.
        return shakeAnimNames[index]
    }

    /**
     * Every season branch is empty, so the result is always trackAnimNames[index]. For example, 3
     * gives "shake_apple_tree_mega2" in any season.
     */
    private fun pickTrackAnim(index: Int): String {
        when (index) {
            0 -> when (this.getSeason()) {
                "autumn" -> {}
                "winter" -> {}
                else -> {}
            }
            2 -> when (this.getSeason()) {
                "autumn" -> {}
                "winter" -> {}
                else -> {}
            }
            3 -> when (this.getSeason()) {
                "autumn" -> {}
                "winter" -> {}
                "summer" -> {}
                else -> {}
            }
        }
        return trackAnimNames[index]
    }

    /**
     * A name is returned only in autumn or winter. For example, index 2 in autumn gives
     * "shake_autumn_tree_mega", and any index in summer gives null.
     */
    private fun pickAppleAnim(index: Int): String? {
        when (index) {
            0 -> when (this.getSeason()) {
                "winter" ->  return "kick_winter_tree"
            }

            1 -> when (this.getSeason()) {
                "winter" -> return "kick_winter_tree"
            }

            2 -> when (this.getSeason()) {
                "autumn" -> return "shake_autumn_tree_mega"

                "winter" -> return "shake_winter_tree_mega"
            }

            3 -> when (this.getSeason()) {
                "autumn" -> return "shake_autumn_tree_mega2"

                "winter" -> return "shake_winter_tree_mega"
            }
        }
        // Null means no apple animation. Callers then leave the apples alone.
        return null
    }

    /**
     * The mega shake and eating start with no delay. Other pairs use the base delay.
     */
    override fun getTransitionDelay(cur: String, next: String): Float {
        if (next == "tree/shake_apple_tree_mega" || next == "apple/eat") {
            return 0.0f
        }
        return super.getTransitionDelay(cur, next)
    }

    override val idleTask: Task
        get() = this.task.value

    private fun createTask(): IdleTask {
        return IdleTask()
    }

    override fun onEnter() {
        startScene()
    }

    /**
     * The cast throws if e is null or is not a builder.
     */
    override fun onEvent(e: Any?){
        this.onShakeEvent(e as ActorDescriptor.ActorDescriptorBuilder)
    }

    fun onShakeEvent(builder: ActorDescriptor.ActorDescriptorBuilder){
        // Nothing to react to for this scene.
    }

    /**
     * Frees the tree, fires the "tree_shake" audio event and registers this scene with the
     * actions.
     */
    override fun onStart() {
        this.appleTree.setUser(null)
        this.audio.events.trigger("tree_shake")
        this.actions.add(this)
    }

    override fun setupScene() {
        // The scene cannot start while another actor uses the tree; the exception names that
        // actor.
        if (this.appleTree.currentUser != null) {
            throw IllegalStateException("owner=" + appleTree.currentUser?.name)
        }
        // Grandpa holds the tree from here, so IdleTask is not ready and a second setupScene would
        // throw.
        this.appleTree.setUser(this.grandpa)
        this.placeGrandpa()
        this.grandpa.setDirection(1)
        // The range 0..n runs n + 1 times. A draw of 2 queues three kicks, each one followed half
        // the time by a look at the sky.
        for (i in 0..this.random.nextInt(1, 3)) {
            runActionOnScene(TreeAction(0))
            if (this.random.nextBoolean()) {
                runActionOnScene(TreeAction(5))
            }
        }
        // The winter test reads the season model's id, while the other branches use getSeason().
        if (this.location.getContext().getSeasonModel().getSeasonId() == "winter") {
            // Setting these slots' alpha to zero hides the apples on the tree.
            this.treeSpine.setSlotAlpha("apple_1", 0.0f)
            this.treeSpine.setSlotAlpha("apple_2", 0.0f)

            for (i in 0..this.random.nextInt(1, 3)) {
                runActionOnScene(TreeAction(1))
            }

            runActionOnScene(TreeAction(2))
        } else if (arrayListOf<String>("spring", "naked").contains(this.getSeason())) {
            // In spring and "naked" the apples are hidden and no shakes are queued after the
            // opening kicks.
            this.treeSpine.setSlotAlpha("apple_1", 0.0f)
            this.treeSpine.setSlotAlpha("apple_2", 0.0f)
        } else {
            // A draw of 4 runs five picks. Each pick is a kick, a shake or a ShakeMega2Action.
            for (i in 0..this.random.nextInt(3, 6)) {
                var index = this.random.nextInt(3)
                // Outside the seasons list, the kick choice becomes a plain shake.
                if (index == 0 && !this.seasons.contains(this.getSeason())) {
                    index = 1
                }
                when (index) {
                    0 -> runActionOnScene(TreeAction(0))
                    1 -> runActionOnScene(TreeAction(1))
                    2 -> runActionOnScene(ShakeMega2Action())
                }
            }
            // Only in listed seasons does the sequence end with apple collection, followed by
            // either juggling (4) or eating (7).
            if (this.seasons.contains(this.getSeason())){
                runActionOnScene(TreeAction(6))

                if (this.random.nextBoolean()){
                    runActionOnScene(TreeAction(4))
                }
                else{
                    runActionOnScene(TreeAction(7))
                }
            }
        }

        // Playback of the queued actions starts only after all actions are queued, under the
        // "tree_shake" descriptor with this scene as listener.
        this.actions.play(ActorDescriptor.ActorDescriptorBuilder("tree_shake", this, enabled = true))
    }
}
