// Stand-in for the skeletal animation runtime. There is no skeleton data: every animation name exists (unless a
// skeleton's animation list is given) and lasts 1 s; update(dt) advances the tracks; a non-looping entry completes
// at its end and calls its listener with type 3; an added entry starts when the one before it completes; bones and
// slots answer by name; named events (type 5) fire only when a caller fires them. It reports each animation set
// on a track.
package rs.lib.mp.spine

import geom.Bounds
import geom.Vector2
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.Texture

class SpineObject : DisplayObject() {
    val skeleton = SpineSkeleton()
    @get:JvmName("stateValue")
    val state = SpineAnimationState(this)
    var texture: Texture? = null
        private set
    var isLoaded = false
        private set
    var isPlaying = true
        private set
    private val slotActors = HashMap<String, DisplayObject>()

    /** Loads the skeleton files; art is not here, so the skeleton is a blank placeholder. */
    fun load(path: String) {
        texture = Texture(path)
        isLoaded = true
    }

    fun update(dt: Float) {
        state.update(if (isPlaying) dt else 0f)
    }

    fun getState() = state

    fun setPlaying(value: Boolean) {
        isPlaying = value
    }

    fun setAnimation(track: Int, name: String, loop: Boolean, update: Boolean): SpineTrackEntry {
        val entry = state.setAnimation(track, name, loop)
        if (update) update(0f)
        return entry
    }

    /** The blank placeholder's box, 100 wide and high, standing on its origin. */
    fun getBounds(mode: Int) = Bounds(-50f, -100f, 100f, 100f)

    fun getBonePosition(name: String) = Vector2(skeleton.bone(name))

    /** Where the named attachment point is in the world: its bone, turned and moved with the actor showing it. */
    fun getAttachmentPosition(name: String): Vector2 {
        val bone = skeleton.bone(name)
        val actor = parent as? yo.lib.mp.gl.landscape.actor.LandscapeActor ?: return Vector2(bone)
        val sign = if (actor.direction == 1) -1f else 1f
        return Vector2(actor.worldX + bone.x * sign * actor.scale, actor.worldY + bone.y * actor.scale)
    }

    fun attachActorToSlot(slot: String, bone: String, mass: Float, scale: Float, angleBias: Float, sx: Float, sy: Float, x: Float, y: Float, mixDuration: Float, discardSlot: Boolean, actor: DisplayObject) {
        skeleton.slot(slot)
        slotActors[slot] = actor
    }

    fun getSlotActor(slot: String) = slotActors[slot]

    fun removeSkeletonFromSlot(slot: String) {
        slotActors.remove(slot)
    }

    override fun requestColorTransform() = floatArrayOf(1f, 1f, 1f, 1f)

    fun setSlotAlpha(slot: String, alpha: Float) {
        skeleton.slot(slot).alpha = alpha
    }

    fun setSlotColorTransform(slot: String, transform: FloatArray, update: Boolean) {
        skeleton.slot(slot).colorTransform = transform
    }

    fun getSlotColorTransform(slot: String) = skeleton.slot(slot).colorTransform

    fun setAttachment(slot: String, attachment: String) {
        skeleton.slot(slot).attachment = attachment
    }

    /** The skeleton back in its setup pose. */
    fun reset() = skeleton.setToSetupPose()

    fun playAnimation(track: Int, name: String, loop: Boolean) = setAnimation(track, name, loop, false)

    /** Marks the colour transforms set on the slots as applied. */
    fun applyColorTransform() {
        colorApplied = true
    }

    var colorApplied = false
        private set

    val boneScales = HashMap<String, Vector2>()

    fun setBoneScale(bone: String, scale: Vector2) {
        boneScales[bone] = scale
    }
}

class SpineSlot(val name: String) {
    var attachment: String? = null
    var colorTransform: FloatArray? = null
    var alpha = 1f
}

class SpineSkeleton {
    private val slots = LinkedHashMap<String, SpineSlot>()
    private val bones = HashMap<String, Vector2>()
    var skin = ""
        private set

    val slotCount: Int
        get() = slots.size

    fun slot(name: String) = slots.getOrPut(name) { SpineSlot(name) }

    /**
     * Any bone name gives a bone, which is made at 0, 0 on first request and then kept. A Spine
     * skeleton has only the bones of its data and gives null for any other name.
     */
    fun bone(name: String) = bones.getOrPut(name) { Vector2(0f, 0f) }

    /**
     * This is always true, because slot() makes any slot it is asked for. A Spine skeleton has
     * only the slots its data defines.
     */
    fun hasSlot(name: String) = slot(name).let { true }

    fun getSlotAt(index: Int) = slots.keys.elementAt(index)

    fun setSkin(name: String) {
        skin = name
    }

    fun setSkin(value: CppSpineCompositeSkin?) {
        skin = value?.name ?: ""
    }

    /** Slots go back to their setup attachments. */
    fun setToSetupPose() {
        slots.values.forEach { it.attachment = null }
    }
}

/** A skin made of several skins of one skeleton. */
class CppSpineCompositeSkin(vararg val skins: String) {
    val name = skins.joinToString("+")
    var isDestroyed = false
        private set

    fun destroy() {
        isDestroyed = true
    }
}

class SpineAnimationState(private val spine: SpineObject) {
    /** The skeleton's animation names; null when every name exists. */
    var animations: Set<String>? = null
    private val current = HashMap<Int, SpineTrackEntry>()
    private val queued = HashMap<Int, ArrayDeque<SpineTrackEntry>>()

    fun hasAnimation(name: String) = animations?.contains(name) ?: true

    fun getAnimationDuration(name: String) = DURATION

    fun getCurrent(track: Int): SpineTrackEntry? = current[track]

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry {
        queued.remove(track)
        return start(SpineTrackEntry(this, track, name, loop, DURATION))
    }

    /** Starts the entry when the track is empty, else when the entries before it have completed. */
    fun addAnimation(track: Int, name: String, loop: Boolean, delay: Float): SpineTrackEntry {
        val entry = SpineTrackEntry(this, track, name, loop, DURATION)
        entry.delay = delay
        val playing = current[track]
        // The delay is kept on the entry but never waited for: a queued entry starts as soon as
        // the one before it completes, and an entry on an empty track starts at once. The Spine
        // runtime waits out the delay instead.
        if (playing == null || playing.animationName == null) start(entry) else queued.getOrPut(track) { ArrayDeque() }.add(entry)
        return entry
    }

    fun setEmptyAnimation(track: Int, mixDuration: Float) {
        queued.remove(track)
        // The track switches at once, and mixDuration is only stored. In the Spine runtime the
        // animation before the empty one mixes out over that time.
        current[track] = SpineTrackEntry(this, track, null, false, 0f).also { it.mixDuration = mixDuration }
    }

    fun setEmptyAnimations(mixDuration: Float) {
        current.keys.toList().forEach { setEmptyAnimation(it, mixDuration) }
    }

    fun clearTrack(track: Int) {
        current.remove(track)
        queued.remove(track)
    }

    fun clearTracks() {
        current.clear()
        queued.clear()
    }

    fun update(dt: Float) {
        for (track in current.keys.sorted()) {
            val entry = current[track] ?: continue
            if (entry.advance(dt) && current[track] === entry) {
                queued[track]?.removeFirstOrNull()?.let { start(it) }
            }
        }
    }

    private fun start(entry: SpineTrackEntry): SpineTrackEntry {
        current[entry.trackIndex] = entry
        println("${spine.name} track ${entry.trackIndex}: ${entry.animationName}" + if (entry.loop) " (loop)" else "")
        return entry
    }


    fun getTrackEntry(track: Int) = getCurrent(track)

    companion object {
        const val DURATION = 1f
    }
}
