/*
 * Drives a Spine skeleton for a landscape actor: it plays animations on tracks 0 to 4, records
 * each track's entry and animation name, and derives angles, step offsets and speeds from the
 * current gait. Gaits are kept in a map keyed by name. The current gait is the variant's gait when
 * a variant is set, otherwise the one named by gaitName, and step length, speed factor, animation
 * prefixes and frames all read from it. Other actors can be attached to skeleton slots; their
 * transform is saved in transformState and written back on detach, and records whose child cannot
 * attach yet are retried by attachPendingChildren. Activity changes dispatch updateEvent unless
 * they run inside runNested, which lets several changes produce one notification.
 */
package ixritix

import color.createColorTransform
import crashreport.ErrorReporter
import delegate.ObservableDelegates
import direction.DirectionHelper
import geom.Bounds
import geom.Vector2
import landscapeview.LandscapeView
import lighting.updateColorTransform
import rs.core.MpLogger
import rs.core.event.Signal
import rs.core.event.ValueEvent
import rs.core.p
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.DisplayObjectContainer
import rs.lib.mp.pixi.Sprite
import rs.lib.mp.spine.CppSpineCompositeSkin
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry
import motion.Direction
import util.Units
import walk.Gait
import yo.lib.mp.gl.landscape.actor.LandscapeActor
import yo.lib.mp.model.landscape.LandscapeInfo
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Subclasses override hooks such as isRequestAllowed, getAngleByAnimation, getAnimationLength and
 * getTransitionAnimations. The base versions return false, 0, 0 and null.
 */
abstract class SpineGaitActor(landscapeView: LandscapeView, spineObject: SpineObject) : LandscapeActor(landscapeView, spineObject) {
    /**
     * Snapshot of an attached actor's position, scale, parent and bounds. attachActor takes it and
     * detachActorFromSlot writes it back. Each actor holds a single snapshot in transformState.
     */
    class ActorTransform {
        var x = 0f
        var y = 0f
        var parent: DisplayObjectContainer? = null
        var scale = 1f
        val bounds = Bounds()
    }

    /**
     * Slot attachment record, keyed in attachments by the child actor's name. actor stays null
     * until the child has actually been attached to the skeleton, and slot is what
     * removeSkeletonFromSlot passes to Spine.
     */
    data class Attachment(
        var slot: String,
        var bone: String,
        val mass: Float,
        val scale: Float,
        val angBias: Float,
        val sx: Float,
        val sy: Float,
        val x: Float,
        val y: Float,
        val mixDuration: Float,
        val discardSlot: Boolean,
        var actor: SpineGaitActor?
    )

    enum class InertiaMode {
        INERTIA,
        NO_INERTIA
    }

    enum class DirectionMode {
        BY_DIRECTION,
        BY_ANIMATION
    }

    companion object {
        /**
         * Gait animation names under prefix, plus "stand" and "rotation/0", which are the same for
         * every prefix. Because the result is a set, the union in getGaitAnimNames holds those two
         * names once.
         */
        private fun buildNames(prefix: String): Set<String> {
            return setOf("$prefix/turn", "$prefix/start", "$prefix/stop", "$prefix/end", "$prefix/finish", "$prefix/stay", "stand", "$prefix/default", "$prefix/0", "rotation/0")
        }

        /**
         * Suffix for animation or skin names. Any value other than LEFT or RIGHT gives an empty
         * string.
         */
        fun getSuffixForDirection(direction: Int): String {
            return when (direction) {
                Direction.LEFT -> "_left"
                Direction.RIGHT -> "_right"
                else -> ""
            }
        }
    }

    val spine: SpineObject = spineObject
    val actionSignal = Signal()
    /**
     * Dispatched with this actor as its argument by notifyChanged, and only while nestingDepth is
     * zero.
     */
    private val updateEvent = Signal()

    /**
     * Leg that leads the next step, stored as a direction value. toViewLeg mirrors it when the
     * actor does not face right, and getSkinSuffix and getFrameFraction read it that way.
     */
    var leadingLeg: Int by ObservableDelegates.observable(0) { }

    var prefix = ""
    var suffix = ""
    var slotNames: Array<String> = arrayOf()

    /**
     * Assigning the current value does nothing. Otherwise isFlipX becomes true only for mode 1.
     * The initial 2 does not run the setter, so isFlipX keeps its inherited value until a
     * different mode is assigned.
     */
    var flipMode = 2
        set(value) {
            if (field == value) return
            field = value
            isFlipX = value == 1
        }

    var enabled = true
    /**
     * Filled by attachActorToSlot and attachActorToSlotByName, and emptied one entry at a time by
     * removeSkeletonFromSlot. Entries with a null actor are still pending.
     */
    val attachments = HashMap<String, Attachment>()

    /**
     * getDefaultGait looks this name up in gaits. Setting "walk" or "run" also resets currentSpeed
     * to walkSpeed or runSpeed, and any other name leaves currentSpeed as it is.
     */
    var gaitName: String by ObservableDelegates.observable("walk") { value ->
        if (value == "walk") {
            currentSpeed = walkSpeed
        } else if (value == "run") {
            currentSpeed = runSpeed
        }
    }

    /**
     * Keeps insertion order. init puts the initial walk and run gaits in. The gaitWalk and gaitRun
     * setters store a new gait under the fixed keys "walk" and "run", whatever name that gait
     * carries.
     */
    val gaits: MutableMap<String, Gait> = LinkedHashMap()

    var gaitWalk: Gait by ObservableDelegates.observable(Gait("walk")) { value ->
        gaits.remove("walk")
        gaits["walk"] = value
    }

    /**
     * The run gait's speedFactor is set to 1, so currentSpeedFactor does not fall back to
     * defaultSpeedFactor for it.
     */
    var gaitRun: Gait by ObservableDelegates.observable(Gait("run").apply { speedFactor = 1f }) { value ->
        gaits.remove("run")
        gaits["run"] = value
    }

    var currentSpeed = 100f
    /**
     * currentSpeedFactor uses this value only when the current gait's speedFactor is NaN.
     */
    private var defaultSpeedFactor = 1f
    open val initialLayer: Int = 2

    /**
     * Resolved from the landscape context on first access and then kept.
     */
    val lightState by lazy { landscape.context.lightState }

    /**
     * The skin is applied only when the skeleton is loaded and not disposed; otherwise only the
     * value is stored. A null skin is passed to Spine as an empty name, and the setup pose is
     * reset after each change. updatePivotAttachment runs in either case.
     */
    open var skin: String? by ObservableDelegates.observable<String?>(null) { value ->
        if (spine.isLoaded && !spine.isDisposed) {
            check(!spine.isDisposed)
            spine.skeleton.setSkin(value ?: "")
            spine.skeleton.setToSetupPose()
        }
        updatePivotAttachment()
    }

    var walkSpeed = 100f
    var runSpeed = 200f
    var turnSpeed = 50f
    /**
     * Fallback for getCurrentStepLength when the current gait's stepLength is NaN.
     */
    private var stepLength = 35f
    /**
     * Sideways offset that getAnglePosition uses for 90 and 270 degrees.
     */
    var sideOffset = 20f

    /**
     * Example: a value of 10 gives sqrt(100 / 2), about 7.07, on each axis. Until it is assigned,
     * diagonalOffset stays NaN, and so do the diagonal positions from getAnglePosition.
     */
    var diagonalViewSpeed: Float by ObservableDelegates.observable(Float.NaN) { value ->
        // Offset along each axis for a diagonal step of the given length
        diagonalOffset = sqrt(value.pow(2) / 2)
    }

    private var diagonalOffset = Float.NaN
    var overrides: Map<String, Any> = emptyMap()
    var viewMode = DirectionMode.BY_DIRECTION
    /**
     * One entry per track 0 to 4, paired index for index with trackAnimNames. setTrack writes both
     * arrays and clearTrack resets both, so a track number above 4 throws.
     */
    private val tracks = arrayOfNulls<SpineTrackEntry>(5)
    val trackAnimNames = arrayOf("", "", "", "", "")

    /**
     * When the new value equals goingActivity, goingActivity is cleared inside runNested. Its own
     * notification is therefore suppressed, and this setter sends a single notification for the
     * change.
     */
    var activity: String? by ObservableDelegates.observable<String?>(null) { value ->
        if (goingActivity == value) {
            runNested {
                goingActivity = null
            }
        }
        p("activity=$value for $name")
        notifyChanged()
    }

    var goingActivity: String? by ObservableDelegates.observable<String?>(null) {
        notifyChanged()
    }

    /**
     * Set by requestActivityRefresh. It makes isActivityActive false for the current or pending
     * activity until clearActivity resets it.
     */
    var isActivityFinished: Boolean by ObservableDelegates.observable(false) {
        notifyChanged()
    }

    private val cache: Map<String, Any> = emptyMap()

    /**
     * True while the actor waits for a release, see [holdRelease]
     */
    val releaseEvent = ValueEvent(false)

    /**
     * Built once, on first access, from the skeleton's slots in slot order. The check fails if the
     * actor is not loaded at that point, and later skeleton changes are not reflected.
     */
    val slotNamesCached: Array<String> by lazy {
        check(isLoaded)
        val list = ArrayList<String>()
        val slotCount = spine.skeleton.slotCount
        for (i in 0 until slotCount) {
            list.add(spine.skeleton.getSlotAt(i))
        }
        list.toTypedArray()
    }

    private val transformState = ActorTransform()

    var variant: LandscapeVariant? = null
    var standing = false
    /**
     * Both flags stay false until updateGaitFlags inspects which animations the skeleton state
     * has.
     */
    var hasTurnAnims = false
        private set
    var has45Anims = false
        private set
    private var compositeSkin: CppSpineCompositeSkin? = null
    var blocked = false
    /**
     * When set, getAnimationSpeed asks this function first and uses its result unless the result
     * is NaN.
     */
    private var speedFunction: ((String, Float) -> Float)? = null

    /**
     * While greater than zero, changes don't dispatch the update event
     */
    private var nestingDepth = 0

    var turning = false
        set(value) {
            if (field == value) return
            field = value
        }

    var isLoaded = false
    var suspended = false
    var ready = false
    var logTracks = false
        private set
    /**
     * Stored by holdRelease and run once by releaseHeldCallback.
     */
    private var releaseCallback: (() -> Unit)? = null
    var baseName: String? = null

    /**
     * Animation used to measure bounds, when it differs from the setup pose
     */
    private var boundsAnimation: String? = null
    private var defaultSkin: String? = null
    var pivotSprite: Sprite? = null
    /**
     * When this flag or Units.showPivots is set, updatePivotAttachment shows the pivot marker.
     */
    private var pivotHighlight = false
    /**
     * The actor this one is attached to through attachActor, or null when it is not attached.
     * detachFromParent and detachActorFromSlot rely on it.
     */
    private var parentActor: SpineGaitActor? = null
    var heightOffset = 0f
    private var spinSpeed = 0f

    init {
        // Registers the initial walk and run gaits under their own names. Both delegate defaults
        // already exist when init runs.
        gaits[gaitWalk.name] = gaitWalk
        gaits[gaitRun.name] = gaitRun
        isInteractive = true
        toDisposeOnExit = false
        // Read only view of the actor bounds in unscaled coordinates
        hitRect = object : Bounds() {
            override fun setX(value: Float) {
                throw IllegalStateException("Read only")
            }

            override fun setY(value: Float) {
                throw IllegalStateException("Read only")
            }

            override fun setWidth(value: Float) {
                throw IllegalStateException("Read only")
            }

            override fun setHeight(value: Float) {
                throw IllegalStateException("Read only")
            }

            // Each getter divides the live bounds by the current scale, so the values follow later
            // changes to either one. Example: a bounds width of 80 at scale 2 reads as 40.
            override fun getX(): Float {
                return this@SpineGaitActor.bounds.getX() / this@SpineGaitActor.scale
            }

            override fun getY(): Float {
                return this@SpineGaitActor.bounds.getY() / this@SpineGaitActor.scale
            }

            override fun getWidth(): Float {
                return this@SpineGaitActor.bounds.getWidth() / this@SpineGaitActor.scale
            }

            override fun getHeight(): Float {
                return this@SpineGaitActor.bounds.getHeight() / this@SpineGaitActor.scale
            }
        }
        // hitRect is computed from bounds and holds no state of its own, so bounds changes are
        // forwarded through doAfterHitRectChange.
        bounds.onChange.add {
            doAfterHitRectChange()
        }
    }

    /**
     * Returns true only when the object's texture exists and is valid. A valid texture on a
     * skeleton that is not loaded yet throws, after both actor names are recorded for the error
     * report. An object that is not a SpineGaitActor fails the check. attachPendingChildren treats
     * false as "try again later".
     */
    private fun canAttach(obj: DisplayObject): Boolean {
        check(obj is SpineGaitActor)
        val objSpine = obj.spine
        val texture = objSpine.texture
        if (texture != null && texture.isValid) {
            if (!objSpine.isLoaded) {
                ErrorReporter.putString("attachment actor", obj.name)
                ErrorReporter.putString("actor", name)
                throw IllegalStateException("Object to attach is not loaded yet")
            }
            return true
        }
        return false
    }

    private fun notifyChanged() {
        if (nestingDepth == 0) {
            updateEvent.dispatch(this)
        }
    }

    /**
     * Raises the depth around block so that nested calls stack. The caller sends one notifyChanged
     * afterwards.
     */
    private fun runNested(block: () -> Unit) {
        nestingDepth++
        block()
        nestingDepth--
    }

    fun getGaitRunValue(): Gait = gaitRun

    /**
     * Stores a record without an actor and tries at once to resolve it by name in the parent. If
     * the child is missing or its texture is not ready, the record waits for a later
     * attachPendingChildren call. The parent must be a DisplayObjectContainer.
     */
    fun attachActorToSlotByName(slot: String, bone: String, mass: Float, scale: Float, angleBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actorName: String) {
        attachments[actorName] = Attachment(slot, bone, mass, scale, angleBias, sx, sy, x, y, mixDuration, discardSlot, null)
        attachPendingChildren()
    }

    fun getGaitStartFrame() = getCurrentGait().startFrame

    fun isLightStateActive(): Boolean {
        return lightState.isActive
    }

    fun setDefaultSpeedFactor(value: Float) {
        defaultSpeedFactor = value
    }

    /**
     * The key is actor.name, which must be a non-null String for the cast to succeed. An existing
     * record under that name is replaced.
     */
    fun attachActorToSlot(slotName: String, boneName: String, mass: Float, scale: Float, angleBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actor: SpineGaitActor) {
        val key = actor.name as String
        val attached = canAttach(actor)
        if (attached) {
            spine.attachActorToSlot(slotName, boneName, mass, scale, angleBias, sx, sy, x, y, mixDuration, discardSlot, actor)
        }
        // The record keeps the actor only once it is attached. attachPendingChildren retries
        // records whose actor is null.
        attachments[key] = Attachment(slotName, boneName, mass, scale, angleBias, sx, sy, x, y, mixDuration, discardSlot, if (attached) actor else null)
    }

    fun getGaitStartPhase() = getCurrentGait().startPhase

    /**
     * Resets Spine's tracks and pose together with the local track arrays, so trackAnimNames and
     * tracks stay in step with the skeleton.
     */
    fun clearAllTracks() {
        spine.state.clearTracks()
        spine.state.setEmptyAnimations(0f)
        spine.skeleton.setToSetupPose()
        trackAnimNames.fill("")
        tracks.fill(null)
        if (MpLogger.rd) {
            if (logTracks) p("===  $name: clear all tracks")
        }
    }

    fun getGaitEndFrame() = getCurrentGait().endFrame

    /**
     * Reverses attachActor. It removes the slot record and the skeleton link, stops drawing the
     * child through this actor, and writes back the position, scale, parent and bounds saved in
     * transformState. It throws if the actor has no parent actor or no record exists under its
     * name.
     */
    fun detachActorFromSlot(actor: SpineGaitActor) {
        checkNotNull(actor.parentActor)
        val name = actor.name as String
        removeSkeletonFromSlot(name)
        dobsDrawnByMyself.remove(actor)
        actor.isProjected = true
        val t = transformState
        actor.parent = t.parent
        actor.x = t.x
        actor.y = t.y
        actor.scale = t.scale
        actor.bounds.copyFrom(t.bounds)
        actor.isVisible = true
        actor.parentActor = null
    }

    fun getGaitEndPhase() = getCurrentGait().endPhase

    fun detachFromParent() {
        // Does nothing when this actor is not attached.
        parentActor?.detachActorFromSlot(this)
    }

    /**
     * Example: a gait speedFactor of NaN with defaultSpeedFactor 0.8 gives 0.8.
     */
    val currentSpeedFactor: Float
        get() {
            val factor = getCurrentGait().speedFactor
            return if (factor.isNaN()) defaultSpeedFactor else factor
        }

    open fun getScaledBounds(): Bounds {
        // Measures without the default skin or the bounds animation that computeBounds applies.
        return spine.getBounds(0).scaled(scale)
    }

    /**
     * When the skeleton has no skin and a default skin is set, the default skin is applied for the
     * measurement and the empty skin is put back afterwards. With boundsAnimation set, that
     * animation is looped on track 0, posed with a zero-time update, measured, and then Spine's
     * track 0 is cleared and emptied. The tracks and trackAnimNames arrays keep their entries.
     */
    open fun computeBounds(): Bounds {
        val skin = spine.skeleton.skin
        val isDefaultSkin: Boolean
        val defaultSkin = defaultSkin
        if (skin == "" && defaultSkin != null) {
            if (spine.isLoaded) {
                check(!spine.isDisposed)
                spine.skeleton.setSkin(defaultSkin)
            }
            isDefaultSkin = true
        } else {
            isDefaultSkin = false
        }

        val result: Bounds
        if (boundsAnimation != null) {
            spine.state.setAnimation(0, checkNotNull(boundsAnimation), true)
            spine.update(0f)
            result = spine.getBounds(0)
            spine.state.clearTrack(0)
            spine.state.setEmptyAnimations(0f)
        } else {
            result = spine.getBounds(1)
        }

        if (isDefaultSkin && spine.isLoaded) {
            check(!spine.isDisposed)
            spine.skeleton.setSkin(skin)
        }
        return result.scaled(scale)
    }

    /**
     * Slots listed in [ambientSlots] get the ambient color, the others get the light color
     */
    fun applyAmbientColor(ambientSlots: Array<String>) {
        // Distance is worldZ in depth units and feeds both transforms. The ambient transform comes
        // from the view's light context, and the light transform from this actor's context under
        // the "light" key.
        val distance = worldZ / landscapeView.viewInfo.depthUnit
        val ambientTransform = createColorTransform()
        updateColorTransform(landscapeView.lightContext, ambientTransform, distance)
        val lightTransform = spine.requestColorTransform()
        updateColorTransform(context, lightTransform, distance, "light")
        for (slotName in slotNamesCached) {
            val isAmbientSlot = ambientSlots.contains(slotName)
            spine.setSlotColorTransform(slotName, if (!isAmbientSlot) lightTransform else ambientTransform, false)
        }
        // The slot transforms set above are applied together here.
        applyColorTransform()
    }

    fun isDark(): Boolean {
        // Dark only while the elevation is below -6.0; exactly -6.0 is not dark.
        return getSunElevation() < -6.0
    }

    protected open fun isRequestAllowed(request: String): Boolean {
        return false
    }

    protected open fun onLandscapeInfo(landscapeInfo: LandscapeInfo) {
    }

    /**
     * Must never be empty
     */
    fun getSkinSuffix(): String {
        // Facing right uses leadingLeg as it is; any other facing uses the inverted leg. A leg
        // value that maps to neither LEFT nor RIGHT falls back to "_left".
        val result = getSuffixForDirection(if (direction == Direction.RIGHT) leadingLeg else Direction.invert(leadingLeg))
        return if (result == "") "_left" else result
    }

    fun setSpinSpeed(value: Float) {
        spinSpeed = value
    }

    protected open fun onInit() {
    }

    open fun onTrackEvent(number: Int, record: AnimationRecord, previousTrack: SpineTrackEntry?) {
    }

    /**
     * Promotes goingActivity to activity and clears goingActivity, sending one notification for
     * both changes. It returns early if the two already match, and throws if the actor is disposed
     * or nothing is pending.
     */
    fun enterGoingActivity() {
        check(!isDisposed)
        check(goingActivity != null) { "goingActivity is null on enter for $name" }
        if (activity == goingActivity) {
            return
        }
        p("enterGoingActivity() value=$goingActivity for $name")
        runNested {
            activity = goingActivity
            goingActivity = null
        }
        notifyChanged()
    }

    /**
     * Without queue and without mix, the track's animation is replaced at once. Otherwise the
     * animation is appended, and a nonzero mix first sets an empty animation so the new one is
     * queued behind it. Queued entries are not recorded in tracks or trackAnimNames and do not
     * raise onTrackEvent. onComplete runs on each COMPLETE event of the returned entry.
     */
    fun playAnimation(track: Int = 0, name: String, loop: Boolean = false, queue: Boolean = false, speed: Float = 1f, mix: Float = 0f, onComplete: (() -> Unit)? = null): SpineTrackEntry {
        val oldTrack = tracks[track]
        val animTrack: SpineTrackEntry
        if (!queue && mix == 0f) {
            animTrack = spine.state.setAnimation(track, name, loop)
        } else {
            if (mix != 0f) {
                spine.state.setEmptyAnimation(track, 0f)
            }
            animTrack = spine.state.addAnimation(track, name, loop, 0f)
        }
        animTrack.setTimeScale(speed)
        animTrack.setMixDuration(mix)
        if (!queue) {
            setTrack(track, name, animTrack)
            // onTrackEvent receives the entry that was on the track before, or null.
            onTrackEvent(track, AnimationRecord(name, loop), oldTrack)
        }
        spine.update(0f)
        if (onComplete != null) {
            animTrack.setListener { _, type, _, _ ->
                if (type == SpineTrackEntry.COMPLETE) {
                    onComplete()
                }
            }
        }
        return animTrack
    }

    open val currentGaitName: String
        get() = gaitName

    fun playAnimation(name: String, loop: Boolean = false, queue: Boolean = false, speed: Float = 1f, mix: Float = 0f): SpineTrackEntry {
        // Plays on track 0 with no completion callback.
        return playAnimation(0, name, loop, queue, speed, mix)
    }

    open fun getAnimationLength(animName: String): Float {
        return 0f
    }

    fun setDefaultSkin(value: String?) {
        defaultSkin = value
    }

    /**
     * Attaches pending attachments whose actors are now available in the parent
     */
    fun attachPendingChildren() {
        // Looks up each pending record by name among the parent's children. Records whose child is
        // missing or has no valid texture stay pending. canAttach throws for a valid texture on a
        // skeleton that is not loaded, and the cast throws when there is no parent container.
        for (entry in attachments.entries) {
            if (entry.value.actor == null) {
                val obj = (this.parent as DisplayObjectContainer).getChildByNameOrNull(entry.key)
                if (obj == null || !canAttach(obj)) continue
                check(obj is SpineGaitActor)
                entry.value.actor = obj
                spine.attachActorToSlot(entry.value.slot, entry.value.bone, entry.value.mass, entry.value.scale, entry.value.angBias, entry.value.sx, entry.value.sy, entry.value.x, entry.value.y, entry.value.mixDuration, entry.value.discardSlot, obj)
            }
        }
    }

    fun getGroundLevel(): Float {
        // Takes the model y of the "ground" bone, converts it with getScaleToProjector, projects
        // it at worldZ and returns the screen y. It throws when there is no projector.
        val yInModel = spine.getBonePosition("ground").data[1]
        val projector = requireProjector()
        return projector.toScreenY(projector.project(yInModel * getScaleToProjector(), worldZ))
    }

    fun getIdleType(): String {
        // getAnimationTravel passes this name to prefixGaitName.
        if (has45Anims) {
            return "0"
        }
        return "default"
    }

    fun requestActivityRefresh() {
        // Marks the current or pending activity as finished, so isActivityActive reads false until
        // clearActivity runs. With neither set, it does nothing.
        if (activity == null && goingActivity == null) return
        isActivityFinished = true
    }

    fun updateGaitFlags() {
        // Only "walk/" names are checked, so a skeleton that has only run animations leaves both
        // flags false.
        hasTurnAnims = spine.state.hasAnimation("walk/turn") || spine.state.hasAnimation("walk/0_to_45") || spine.state.hasAnimation("walk/0_to_45_left")
        has45Anims = spine.state.hasAnimation("walk/45") || spine.state.hasAnimation("walk/from_45")
    }

    fun toViewIndex(index: Int): Int {
        // Returns the index unchanged when facing right, and inverted otherwise.
        if (direction == Direction.RIGHT) {
            return index
        }
        return Direction.invert(index)
    }

    /**
     * Unlike addGait, it rejects a duplicate name and leaves gaitName unchanged.
     */
    fun registerGait(gait: Gait) {
        if (gaits[gait.name] != null) {
            throw IllegalStateException("Gait is already registered, name=${gait.name}")
        }
        gaits[gait.name] = gait
    }

    fun setStand(angle: Int = -1) {
        standing = true
        leadingLeg = 0
        // -1 means "use the angle of track 0". Other values are shifted into range: -90 gives 270
        // and 450 gives 90. Values below -360 stay negative.
        val normalizedAngle = if (angle != -1) (angle + 360) % 360 else getCurrentAngle()
        val data = DirectionHelper.getIdleNameAndDirection(normalizedAngle)
        val idleName = data.first
        var animName = variant?.let { it.name + "/idle/" + idleName } ?: "idle/$idleName"
        direction = data.second
        // The fallback chain is the variant idle name, then "idle/default" without the variant
        // prefix, then "stand", which is held still at frame 0 on track 0.
        if (!spine.state.hasAnimation(animName)) animName = "idle/default"
        setAnimationFrame(if (!spine.state.hasAnimation(animName)) "stand" else animName)
    }

    fun releaseHeldCallback() {
        // Throws unless holdRelease is pending. The flag and the callback are cleared before the
        // callback runs, so the callback may call holdRelease again.
        check(releaseEvent.value)
        releaseEvent.value = false
        val callback = releaseCallback
        releaseCallback = null
        callback?.invoke()
    }

    fun clearTrack(trackNumber: Int) {
        // Drops a pending listener and empties the local entry without touching Spine's state.
        // stopAnimation and setEmptyAnimation also reset Spine.
        val track = getTrack(trackNumber)
        if (track != null && track.isListenerPending()) {
            track.removeListener()
        }
        tracks[trackNumber] = null
        trackAnimNames[trackNumber] = ""
    }

    fun requestActivity(activityId: String): Boolean {
        // Asks the subclass. When the request is allowed, the subclass must already have made the
        // activity current or pending and unfinished, or the check fails.
        val allowed = isRequestAllowed(activityId)
        if (allowed) {
            check(isActivityActive(activityId))
        }
        return allowed
    }

    fun holdRelease(callback: () -> Unit) {
        // Only one hold may be pending at a time.
        check(!releaseEvent.value)
        releaseCallback = callback
        releaseEvent.value = true
    }

    fun requireVariant(): LandscapeVariant {
        return checkNotNull(variant)
    }

    fun getAngleForAnimation(animName: String): Int {
        // Facing left mirrors the angle: names ending "/45" give 135, "/from_45" gives 225, and
        // "/0" or an angle of 0 gives 180. Other angles keep the subclass value. Adding 360 before
        // the modulo maps, for example, -90 to 270.
        var angle = getAngleByAnimation(animName)
        if (direction == Direction.LEFT) {
            if (animName.endsWith("/45")) {
                angle = 135
            } else if (animName.endsWith("/from_45")) {
                angle = 225
            } else if (animName.endsWith("/0") || angle == 0) {
                angle = 180
            }
        }
        angle += 360
        return angle % 360
    }

    fun getScaleToProjector(): Float {
        // Example: actor scale 0.5 and projector scale 2 give 1.
        val projector = projector ?: throw IllegalStateException("Projector must be available. Use the method after the actor is added to Landscape")
        return scale * projector.transform.scale
    }

    fun requireTrack(trackNumber: Int): SpineTrackEntry {
        return checkNotNull(getTrack(trackNumber))
    }

    fun setTrack(trackNumber: Int, name: String, track: SpineTrackEntry) {
        // The previous entry is cleared first, so its pending listener is removed before the new
        // entry is recorded.
        if (tracks[trackNumber] != null) {
            clearTrack(trackNumber)
        }
        trackAnimNames[trackNumber] = name
        tracks[trackNumber] = track
    }

    fun getCurrentAngle(): Int {
        // Uses the name recorded for track 0, which is empty when nothing has been played there.
        return getAngleForAnimation(trackAnimNames[0])
    }

    fun getStepOffset(value: Float): Float {
        // getStepScale already includes Units.scale, so the two cancel. Example: value 1,
        // stepLength 35, speed factor 1 and a direction sign of +1 give 17.5.
        val factor = value / Units.scale / 2f
        return getStepScale() * factor
    }

    fun clearActivity() {
        // Does nothing when nothing is set. Otherwise all three values are cleared with a single
        // notification.
        if (activity == null && goingActivity == null && !isActivityFinished) {
            return
        }
        runNested {
            activity = null
            goingActivity = null
            isActivityFinished = false
        }
        notifyChanged()
    }

    open fun getAngleByAnimation(anim: String, progress: Float = 0f, duration: Float = 1f): Int {
        return 0
    }

    fun getScaledAnglePosition(angle: Int, value: Float): Vector2 {
        // getAnglePosition multiplies by Units.scale, so the division cancels it, and the result
        // is the step position times value / 2.
        val factor = value / Units.scale / 2f
        return getAnglePosition(angle).scaled(factor)
    }

    fun playIdleFrame() {
        // Shows a still pose: the turn animation name, passed through prefixGaitName, is set on
        // track 0, moved to the frame for leadingLeg and stopped.
        val track = setAnimation(0, prefixGaitName(getTurnAnimName()))
        track.setFrame(getFrameForLeg(track, leadingLeg))
        track.stop()
    }

    fun getTrackAngle(track: SpineTrackEntry): Int {
        // An entry without an animation gives 0; otherwise the subclass gets the entry's time and
        // duration.
        val animationName = track.getAnimationName() ?: return 0
        return getAngleByAnimation(animationName, track.getTrackTime(), track.getTrackDuration())
    }

    fun getSunElevation(): Double {
        return landscape.context.astroModel.sun.position.elevation
    }

    /**
     * Applies the current gait's animation name and prefix to the given name
     */
    fun prefixGaitName(name: String): String {
        // gait.animName replaces the given name entirely. Example: animName null and prefix "walk"
        // turn "default" into "walk/default".
        var animName = name
        val gait = getCurrentGait()
        val gaitAnimName = gait.animName
        if (gaitAnimName != null) {
            animName = gaitAnimName
        }
        val gaitPrefix = gait.prefix
        if (gaitPrefix != null) {
            return "$gaitPrefix/$animName"
        }
        return animName
    }

    fun getCurrentStepLength(): Float {
        val gait = getCurrentGait()
        if (!gait.stepLength.isNaN()) {
            return gait.stepLength
        }
        return stepLength
    }

    fun setStepLength(value: Float) {
        stepLength = value
    }

    override fun dispose() {
        // The composite skin is released first. Each recorded track then loses its pending
        // listener, and disposing while a track runs its complete event throws.
        setCompositeSkin(null)
        for (track in tracks) {
            if (track != null) {
                if (track.isListenerPending()) {
                    track.removeListener()
                }
                if (track.isCompleteEventRunning()) {
                    ErrorReporter.putString("name", name)
                    throw IllegalStateException("isCompleteEventRunning, Disposing in complete callback may lead to unexpected native crash. I don't know how to fix it at the moment. kvt.")
                }
            }
        }
        super.dispose()
    }

    override fun doPlayStateChange(play: Boolean) {
        if (content !is SpineObject) return
        // Reads the playing flag from isPlayState rather than from the argument, and does nothing
        // when the content is not a SpineObject.
        spine.setPlaying(isPlayState)
    }

    fun getViewLeadingLeg(): Int {
        return toViewLeg(leadingLeg)
    }

    fun setLeadingLegAndIdle(leg: Int) {
        leadingLeg = leg
        standing = false
        // playIdleFrame reads the leg just set.
        playIdleFrame()
    }

    fun getTrack(trackNumber: Int): SpineTrackEntry? {
        return tracks[trackNumber]
    }

    open fun getGaitAnimNames(): Set<String> {
        // The two sets share "stand" and "rotation/0", which the union holds once.
        return buildNames("walk") + buildNames("run")
    }

    open fun getTransitionAnimations(cur: String, next: String): Array<String>? {
        return null
    }

    fun setAnimation(name: String, loop: Boolean = false, update: Boolean = false): SpineTrackEntry {
        return setAnimation(0, name, loop, update)
    }

    fun stopAnimation(track: Int, duration: Float = 0f) {
        // Spine mixes to empty over duration, while the local entry and name are cleared at once.
        spine.state.setEmptyAnimation(track, duration)
        clearTrack(track)
    }

    /**
     * Bone position with x mirrored by the actor direction
     */
    fun getMirroredBonePosition(name: String): Vector2 {
        // The position is scaled by the actor scale first, then its x is multiplied by the
        // direction sign.
        val position = getBonePosition(name)
        position.data[0] = position.data[0] * Direction.toSign(direction)
        return position
    }

    fun setBoundsAnimation(value: String?) {
        boundsAnimation = value
    }

    fun toViewLeg(leg: Int): Int {
        if (direction == Direction.RIGHT) {
            return leg
        }
        return Direction.invert(leg)
    }

    fun toWorldPosition(rawPos: Vector2): Vector2 {
        // Scales by the actor scale, then multiplies x by the direction sign.
        return rawPos.scaled(scale).multiplied(Vector2(Direction.toSign(direction), 1f))
    }

    fun getAnglePosition(angle: Int): Vector2 {
        // 0 and 180 use the step length times zScale on x; 90 and 270 use sideOffset on y. Any
        // other angle must be 45 plus a multiple of 90 with at most three quarter turns, which
        // also accepts values such as -45. The result is then multiplied by the angle vector, the
        // speed factor and Units.scale.
        val position = when (angle) {
            0, 180 -> Vector2(getCurrentStepLength() * zScale, 0f)
            90, 270 -> Vector2(0f, sideOffset)
            else -> {
                val offset = angle - 45
                check(offset % 90 == 0 && offset / 90 <= 3)
                Vector2(diagonalOffset, diagonalOffset)
            }
        }
        return position.multiplied(DirectionHelper.getAngleVector(angle)).scaled(currentSpeedFactor).scaled(Units.scale)
    }

    fun setAnimationFrame(track: Int, name: String, frame: Int = 0): SpineTrackEntry {
        // A frame of 0 leaves the entry at its start. The entry is stopped so the pose holds.
        val animTrack = setAnimation(track, name)
        spine.update(0f)
        if (frame != 0) animTrack.setFrame(frame)
        animTrack.stop()
        return animTrack
    }

    open fun resetLeadingLeg() {
        leadingLeg = 0
    }

    fun getBonePosition(name: String): Vector2 {
        // Scaled by the actor scale, without mirroring for direction.
        return spine.getBonePosition(name).scaled(scale)
    }

    /**
     * Distance travelled over one idle animation cycle
     */
    fun getAnimationTravel(): Float {
        val animName = prefixGaitName(getIdleType())
        val duration = spine.state.getAnimationDuration(animName)
        // abs removes the facing sign. Since the step scale contains Units.scale, the result is
        // stepLength × speedFactor × duration: 35, 1 and 2 give 70.
        return abs(getStepScale()) * duration / Units.scale
    }

    fun setAnimationFrame(name: String, frame: Int = 0): SpineTrackEntry {
        return setAnimationFrame(0, name, frame)
    }

    fun applyLightColor(lightSlots: Array<String>) {
        // Does nothing before load. Only the listed slots are updated and the others keep their
        // transforms; no applyColorTransform call follows here.
        if (isLoaded) {
            val distance = worldZ / landscapeView.viewInfo.depthUnit
            val lightTransform = spine.requestColorTransform()
            updateColorTransform(context, lightTransform, distance, "light")
            for (slotName in slotNamesCached) {
                if (lightSlots.contains(slotName)) {
                    spine.setSlotColorTransform(slotName, lightTransform, false)
                }
            }
        }
    }

    fun getWorldBonePosition(name: String): Vector2 {
        // The mirrored bone position offset by the actor's world position.
        return getMirroredBonePosition(name).added(worldPositionXY)
    }

    protected fun updatePivotAttachment() {
        // Skeletons without a "pivot" slot are left alone. Otherwise the slot gets "spot_red" when
        // pivots are shown or highlighted, and an empty attachment name when they are not.
        if (spine.skeleton.hasSlot("pivot")) {
            spine.setAttachment("pivot", if (!Units.showPivots.value && !pivotHighlight) "" else "spot_red")
        }
    }

    fun getTurnAnimName(): String {
        // With 45-degree animations, DirectionHelper picks the name for the current angle;
        // otherwise the result is "default".
        if (has45Anims) {
            return DirectionHelper.getAnimNameForAngle(getCurrentAngle())
        }
        return "default"
    }

    fun getFrameForLeg(track: SpineTrackEntry, leg: Int): Int {
        // Truncates. Example: 40 frames with fraction 0.5 give frame 20.
        return (track.getFrameCount() * getFrameFraction(leg)).toInt()
    }

    open fun getFrameFraction(leg: Int): Float {
        // A right leading leg in view space starts halfway through the cycle; any other leg starts
        // at the beginning.
        return if (toViewLeg(leg) == Direction.RIGHT) 0.5f else 0f
    }

    open fun getPivotOffset(): Vector2 {
        return Vector2(Direction.toSign(direction), 0f)
    }

    fun getStepScale(): Float {
        // Example: stepLength 35, speed factor 1, Units.scale 2 and a direction sign of +1 give
        // 70. Facing the other way flips the sign.
        return getCurrentStepLength() * Direction.toSign(direction) * currentSpeedFactor * Units.scale
    }

    fun setCompositeSkin(skin: CppSpineCompositeSkin?) {
        // The same instance is ignored. The new skin is applied before the old one is destroyed,
        // and this actor then owns it until it is replaced or disposed. A disposed skeleton only
        // updates the bookkeeping.
        if (compositeSkin == skin) return
        if (!spine.isDisposed) {
            spine.skeleton.setSkin(skin)
        }
        compositeSkin?.destroy()
        compositeSkin = skin
    }

    fun removeSkeletonFromSlot(actorName: String) {
        // Throws when there is no record. The record is removed and Spine's slot is cleared even
        // for records that were still pending.
        val attachment = checkNotNull(attachments.remove(actorName))
        spine.removeSkeletonFromSlot(attachment.slot)
    }

    val firstTrack: SpineTrackEntry
        get() {
            // Reads the local table, not Spine's state, and throws with diagnostics when nothing
            // is recorded on track 0.
            val currentTrack = tracks[0]
            if (currentTrack != null) {
                return currentTrack
            }
            ErrorReporter.putString("actor.name", name)
            ErrorReporter.putString("animName[0]", trackAnimNames[0])
            ErrorReporter.putBoolean("isDisposed", isDisposed)
            throw IllegalStateException("animTrack[0] is null")
        }

    fun setAnimation(track: Int = 0, name: String, loop: Boolean = false, update: Boolean = false): SpineTrackEntry {
        // The entry is recorded before a zero-time update applies its pose.
        val animTrack = spine.setAnimation(track, name, loop, update)
        setTrack(track, name, animTrack)
        spine.update(0f)
        return animTrack
    }

    fun getCurrentAnimationSpeed(): Float {
        // Reads Spine's current entry on track 0 rather than the tracks array. Progress is track
        // time divided by duration.
        val track = spine.state.getCurrent(0)
        if (track != null) {
            val animationName = track.getAnimationName()
            if (animationName != null) {
                return getAnimationSpeed(animationName, track.getTrackTime() / track.getTrackDuration())
            }
        }
        return 0f
    }

    fun hasActivity(): Boolean {
        return activity != null || goingActivity != null
    }

    /**
     * Checks run in order: names ending "/turn" and the stoppers give 0. Names starting with
     * "walk", or equal to currentGaitName, give walkSpeed × speed factor. Names starting with
     * "run" give runSpeed without the factor. The two rotations give abs(progress − 0.5) × 2, so 1
     * at either end and 0 halfway, and all other names give 0.
     */
    protected open fun getAnimationSpeed(animName: String, progress: Float): Float {
        val function = speedFunction
        if (function != null) {
            val result = function(animName, progress)
            if (!result.isNaN()) return result
        }
        if (animName.endsWith("/turn")) {
            return 0f
        }
        // The stoppers follow gaitName, so with gaitName "run", "walk/stop" is not a stopper and
        // falls into the walk branch.
        val stoppers = listOf("$gaitName/end", "$gaitName/finish", "$gaitName/stop", "rotation/0")
        if (stoppers.contains(animName)) {
            return 0f
        }
        if (animName.startsWith("walk") || animName.startsWith("walk/") || animName == currentGaitName) {
            return walkSpeed * currentSpeedFactor
        }
        if (animName.startsWith("run")) {
            return runSpeed
        }
        val rotations = listOf("rotation/45", "rotation/from_45")
        if (!rotations.contains(animName)) {
            return 0f
        }
        return abs(progress - 0.5f) * 2f
    }

    fun isActivityActive(activityId: String): Boolean {
        // True for a current or pending activity until isActivityFinished is set.
        return (activity == activityId || goingActivity == activityId) && !isActivityFinished
    }

    fun setEmptyAnimation(track: Int = 0) {
        // The local record is cleared first; Spine's track is then emptied immediately and posed.
        clearTrack(track)
        spine.state.setEmptyAnimation(track, 0f)
        spine.update(0f)
    }

    fun getDefaultGait(): Gait {
        // getValue throws when gaitName is not registered.
        return gaits.getValue(gaitName)
    }

    protected open fun onCreated() {
    }

    fun isGaitLooping(): Boolean {
        return getCurrentGait().isLooping
    }

    fun attachActor(actor: SpineGaitActor, x: Float = 0f, y: Float = 0f) {
        // Uses "container" as both the slot and the bone.
        attachActor(actor, "container", "container", x, y)
    }

    fun isGaitAdditive(): Boolean {
        return getCurrentGait().isAdditive
    }

    fun setSpeedFunction(value: ((String, Float) -> Float)?) {
        speedFunction = value
    }

    /**
     * Attaches the actor to the slot and moves it into this actor's coordinate space,
     * remembering its previous transform for [detachActorFromSlot]
     */
    fun attachActor(actor: SpineGaitActor, slotName: String, boneName: String, x: Float = 0f, y: Float = 0f) {
        require(actor.parentActor != this)
        // The ratio keeps the child's on-screen size: a child screen scale of 1 under a parent at
        // 2 gives 0.5. The scale passed to the slot also carries the product of both actors' flip
        // and direction signs.
        val attachScale = actor.screenScale / screenScale
        attachActorToSlot(slotName, boneName, 0f, Direction.toSign(flipMode) * Direction.toSign(direction) * Direction.toSign(actor.flipMode) * Direction.toSign(actor.direction) * attachScale, 0f, 0f, 0f, x, y, 0f, true, actor)
        dobsDrawnByMyself.add(actor)
        actor.isVisible = false
        actor.parentActor = this
        // The snapshot must be taken before the lines below overwrite the child's transform.
        val t = transformState
        t.x = actor.x
        t.y = actor.y
        t.scale = actor.scale
        t.parent = actor.parent
        t.bounds.copyFrom(actor.bounds)
        actor.isProjected = false
        // Bounds are converted from the old scale to attachScale before the scale itself is
        // replaced.
        actor.bounds.copyFrom(actor.bounds.unscaled(actor.scale).scaled(attachScale))
        actor.scale = attachScale
        actor.x = x
        actor.y = y
        actor.parent = this
    }

    fun isChildAttached(actor: SpineGaitActor): Boolean {
        // Also true for records that are still pending.
        return attachments[actor.name] != null
    }

    fun addGait(value: Gait) {
        // Replaces a gait with the same name and makes it the default. A name of "walk" or "run"
        // also resets currentSpeed.
        gaits[value.name] = value
        gaitName = value.name
    }

    fun getCurrentGait(): Gait {
        // A variant's gait takes precedence over the gait named by gaitName.
        return variant?.gait ?: getDefaultGait()
    }

    fun hasParentActor() = parentActor != null
}
