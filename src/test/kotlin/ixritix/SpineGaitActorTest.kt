/*
 * Tests the gait actor through the village's stick and water props: gait registration and speed
 * factors, animation speeds, track playback, activities, release holds, slot attachment, stand
 * selection, angle mirroring and slot colouring. Each test reads and drives the actor only through
 * its public members, except updates(), which hooks the private update signal by reflection to
 * count dispatches. JUnit makes a new instance per test, so every test gets its own Arena and a
 * stick that is already loaded and added to the scene.
 */
package ixritix

import app.village.StickActor
import app.village.WaterPluhActor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import rs.core.event.Signal
import scene.Arena
import walk.Gait

/** The gait actor, run through the village's props as the scenes set them up. */
class SpineGaitActorTest {
    private val arena = Arena()
    private val stick = StickActor(arena).also { it.load(); it.addToScene() }

    /**
     * Returns a closure that reads a live count of update-signal dispatches, counted only from
     * this call on. The field is looked up on SpineGaitActor itself, because getDeclaredField does
     * not search superclasses or subclasses such as StickActor.
     */
    private fun updates(actor: SpineGaitActor): () -> Int {
        val field = SpineGaitActor::class.java.getDeclaredField("updateEvent").apply { isAccessible = true }
        var count = 0
        (field.get(actor) as Signal).add { count++ }
        return { count }
    }

    @Test
    fun `gaits are registered once, selected by name, and set speed factors and step lengths`() {
        // A registered gait keeps its own factor and step length; registering the same name again
        // throws, so each name is registered only once.
        stick.registerGait(Gait("slow").apply { speedFactor = 0.5f; stepLength = 20f })
        assertThrows(IllegalStateException::class.java) { stick.registerGait(Gait("slow")) }
        stick.gaitName = "slow"
        assertEquals(0.5f, stick.currentSpeedFactor)
        assertEquals(20f, stick.getCurrentStepLength())
        // With step length 20, an argument of 2 gives an offset of 10.
        assertEquals(10f, stick.getStepOffset(2f))

        stick.runSpeed = 300f
        stick.gaitName = "run"
        // Under the "run" gait the current speed is runSpeed itself.
        assertEquals(300f, stick.currentSpeed)
        // Unlike registerGait, addGait also selects the gait it adds.
        stick.addGait(Gait("sneak"))
        assertEquals("sneak", stick.gaitName)
        // "sneak" was built with no settings, so it reports the default factor 0.8 and a step
        // length of 35.
        stick.setDefaultSpeedFactor(0.8f)
        assertEquals(0.8f, stick.currentSpeedFactor)
        assertEquals(35f, stick.getCurrentStepLength())
        assertEquals(0f, stick.getAnglePosition(90).x)
        assertEquals(16f, stick.getAnglePosition(90).y, 1e-4f)
        // The diagonal angles depend on diagonalViewSpeed, which is why 225 is checked only after
        // it is set.
        stick.diagonalViewSpeed = 10f
        assertEquals(-5.657f, stick.getAnglePosition(225).y, 1e-3f)
        // 30 is not an angle the actor supports, so the lookup throws.
        assertThrows(IllegalStateException::class.java) { stick.getAnglePosition(30) }
    }

    @Test
    fun `animation speeds stop on turns and stops, scale walks but not runs, and follow the speed function`() {
        // With factor 0.5, turns, stops, rotation/0 and idle give 0, walk/default gives 50,
        // run/default ignores the factor and gives 200, and rotation/45 gives 1.
        stick.setDefaultSpeedFactor(0.5f)
        val speeds = listOf("walk/turn", "walk/stop", "rotation/0", "walk/default", "run/default", "rotation/45", "idle/0").map {
            stick.setAnimation(it)
            stick.getCurrentAnimationSpeed()
        }
        assertEquals(listOf(0f, 0f, 0f, 50f, 200f, 1f, 0f), speeds)
        stick.setAnimation("rotation/from_45")
        // After 0.25 s of the from_45 rotation the reported speed is 0.5.
        arena.landscapeView.tick(0.25f)
        assertEquals(0.5f, stick.getCurrentAnimationSpeed())

        // A speed function that returns NaN falls back to the built-in speed, 50 here; a number, 7
        // here, wins even for a turn that would otherwise give 0.
        stick.setSpeedFunction { name, _ -> if (name == "walk/default") Float.NaN else 7f }
        stick.setAnimation("walk/default")
        assertEquals(50f, stick.getCurrentAnimationSpeed())
        stick.setAnimation("walk/turn")
        assertEquals(7f, stick.getCurrentAnimationSpeed())
    }

    @Test
    fun `tracks play, queue, mix, complete, hold a frame, clear and stop`() {
        var completed = 0
        // The queued "bow" waits behind "wave" on track 1 and runs only after wave completes,
        // which happens between 0.5 s and 1 s in.
        stick.playAnimation(1, "wave", onComplete = { completed++ })
        stick.playAnimation(1, "bow", queue = true)
        assertEquals("wave", stick.trackAnimNames[1])
        arena.landscapeView.tick(0.5f)
        assertEquals(0, completed)
        arena.landscapeView.tick(0.5f)
        assertEquals(1, completed)
        assertEquals("bow", stick.spine.state.getCurrent(1)?.getAnimationName())

        // playAnimation returns the entry it installs, with the mix duration set on it.
        val mixed = stick.playAnimation(2, "jump", mix = 0.2f)
        assertEquals(0.2f, mixed.mixDuration)
        assertSame(mixed, stick.spine.state.getCurrent(2))

        // A held frame does not advance: after a whole second the entry's trackTime is still 0.5,
        // and the entry sits on the first track.
        val held = stick.setAnimationFrame("pose", 15)
        arena.landscapeView.tick(1f)
        assertEquals(0.5f, held.trackTime)
        assertSame(held, stick.firstTrack)

        stick.clearTrack(1)
        assertNull(stick.getTrack(1))
        // After stopAnimation the track has no named animation, whether the entry is gone or
        // empty.
        stick.stopAnimation(2)
        assertNull(stick.spine.state.getCurrent(2)?.getAnimationName())
        stick.clearAllTracks()
        // With no tracks left, firstTrack throws rather than returning null.
        assertThrows(IllegalStateException::class.java) { stick.firstTrack }
    }

    @Test
    fun `activities are entered, refreshed, cleared and requested, with one update for nested changes`() {
        val updates = updates(stick)
        // A pending goingActivity already counts as active; entering it moves it to activity and
        // clears goingActivity.
        stick.goingActivity = "dance"
        assertTrue(stick.isActivityActive("dance"))
        stick.enterGoingActivity()
        assertEquals("dance", stick.activity)
        assertNull(stick.goingActivity)
        // Two dispatches so far: one for setting goingActivity and one for entering, even though
        // entering changes two fields.
        assertEquals(2, updates())

        // A refresh makes the current activity read as inactive; the refresh and the clear each
        // dispatch once, bringing the count to 4.
        stick.requestActivityRefresh()
        assertFalse(stick.isActivityActive("dance"))
        stick.clearActivity()
        assertFalse(stick.hasActivity())
        assertEquals(4, updates())
        assertFalse(stick.requestActivity("dance"))
    }

    @Test
    fun `a hold is single and its release runs the callback once`() {
        var released = 0
        // Holding sets releaseEvent to true, and a second hold while one is held throws.
        stick.holdRelease { released++ }
        assertTrue(stick.releaseEvent.value)
        assertThrows(IllegalStateException::class.java) { stick.holdRelease { } }
        // Releasing runs the callback once and resets releaseEvent; releasing with nothing held
        // throws.
        stick.releaseHeldCallback()
        assertEquals(1, released)
        assertFalse(stick.releaseEvent.value)
        assertThrows(IllegalStateException::class.java) { stick.releaseHeldCallback() }
        // A release that starts the next hold keeps that hold's callback.
        stick.holdRelease { stick.holdRelease { released++ } }
        // The first release runs the outer callback, which starts a new hold; the second release
        // runs that inner callback, so the count goes from 1 to 2.
        stick.releaseHeldCallback()
        stick.releaseHeldCallback()
        assertEquals(2, released)
    }

    @Test
    fun `an attached actor moves into the parent's slot and gets its transform back on detach`() {
        val water = WaterPluhActor(arena).also { it.load(); it.addToScene() }
        stick.x = 5f
        // Attaching moves stick under water's "container" slot, hides it and sets x to the offset
        // 3, replacing its scene x of 5.
        water.attachActor(stick, 3f, 4f)
        assertSame(water, stick.parent)
        assertSame(stick, water.spine.getSlotActor("container"))
        assertFalse(stick.isVisible)
        assertEquals(3f, stick.x)

        // Detaching puts stick back under the scene root, restores x to 5, shows it and leaves
        // scale at 0.78124994; detaching again throws.
        water.detachActorFromSlot(stick)
        assertSame(arena.sceneRoot, stick.parent)
        assertEquals(5f, stick.x)
        assertEquals(0.78124994f, stick.scale)
        assertTrue(stick.isVisible)
        assertFalse(water.isChildAttached(stick))
        assertThrows(IllegalStateException::class.java) { water.detachActorFromSlot(stick) }
    }

    @Test
    fun `a pending attachment completes once the child appears beside the parent`() {
        val water = WaterPluhActor(arena).also { it.load(); it.addToScene() }
        // The child is named "splash" but no such actor exists yet, so the attachment entry is
        // kept with no actor.
        water.attachActorToSlotByName("hand", "hand", 0f, 1f, 0f, 1f, 1f, 0f, 0f, 0f, false, "splash")
        assertNull(water.attachments["splash"]?.actor)

        val splash = StickActor(arena).also { it.name = "splash"; it.addToScene() }
        // An added but not yet loaded child is still skipped; only after load() does
        // attachPendingChildren bind it to the "hand" slot.
        water.attachPendingChildren()
        assertNull(water.attachments["splash"]?.actor)
        splash.load()
        water.attachPendingChildren()
        assertSame(splash, water.attachments["splash"]?.actor)
        assertSame(splash, water.spine.getSlotActor("hand"))

        // A child handed in before it is loaded waits the same way.
        val late = StickActor(arena).also { it.name = "late"; it.addToScene() }
        // A child passed in directly but not loaded is not put in the slot either until a later
        // attachPendingChildren call.
        water.attachActorToSlot("back", "back", 0f, 1f, 0f, 1f, 1f, 0f, 0f, 0f, false, late)
        assertNull(water.spine.getSlotActor("back"))
        late.load()
        water.attachPendingChildren()
        assertSame(late, water.spine.getSlotActor("back"))
    }

    @Test
    fun `standing picks the idle for the angle, falling back to the default idle and then to stand`() {
        // Standing at 180 gives direction 1 and idle/0; with the winter variant, 45 gives
        // direction 2 and the variant's idle/45.
        stick.setStand(180)
        assertEquals(1, stick.direction)
        assertEquals("idle/0", stick.trackAnimNames[0])
        stick.variant = LandscapeVariant("winter")
        stick.setStand(45)
        assertEquals(2, stick.direction)
        assertEquals("winter/idle/45", stick.trackAnimNames[0])
        // With only idle/default and stand available the fallback is idle/default; with only stand
        // left it is stand.
        stick.spine.state.animations = setOf("idle/default", "stand")
        stick.setStand(0)
        assertEquals("idle/default", stick.trackAnimNames[0])
        stick.spine.state.animations = setOf("stand")
        stick.setStand(0)
        assertEquals("stand", stick.trackAnimNames[0])
    }

    @Test
    fun `angles mirror for direction 1, the skin suffix follows the leading leg, bounds follow the scale`() {
        assertEquals(0, stick.getAngleForAnimation("walk/45"))
        // For direction 1 the angles are mirrored: walk/45 gives 135 (180 − 45), from_45 gives 225
        // (180 + 45), and walk/0 and idle give 180.
        stick.direction = 1
        assertEquals(listOf(135, 225, 180, 180), listOf("walk/45", "walk/from_45", "walk/0", "idle").map { stick.getAngleForAnimation(it) })

        // Leading leg 1 gives "_right" in direction 1, but "_left" in direction 2 with either leg.
        stick.leadingLeg = 1
        assertEquals("_right", stick.getSkinSuffix())
        stick.direction = 2
        assertEquals("_left", stick.getSkinSuffix())
        stick.leadingLeg = 0
        assertEquals("_left", stick.getSkinSuffix())

        // The bounds width is 100 times the scale 0.78124994 seen in the attach test, while
        // hitRect stays at 100 and cannot be set.
        assertEquals(78.124994f, stick.bounds.getWidth(), 1e-3f)
        assertEquals(100f, stick.hitRect.getWidth(), 1e-3f)
        assertThrows(IllegalStateException::class.java) { stick.hitRect.setWidth(1f) }
    }

    @Test
    fun `light slots take the light colour and ambient slots the sky's own`() {
        stick.spine.setAttachment("lamp", "lamp_on")
        stick.spine.setAttachment("body", "body")
        // The sun is put at −20° elevation before colouring, so the colours come from that sky
        // state.
        arena.landscapeView.context.astroModel.sun.position.elevation = -20.0
        // applyLightColor colours only the slots it is given: lamp gets a transform and body still
        // has none.
        stick.applyLightColor(arrayOf("lamp"))
        val lamp = stick.spine.getSlotColorTransform("lamp")!!
        assertNull(stick.spine.getSlotColorTransform("body"))
        // The ambient call leaves lamp's transform unchanged and gives body a transform different
        // from lamp's.
        stick.applyAmbientColor(arrayOf("body"))
        assertTrue(lamp.contentEquals(stick.spine.getSlotColorTransform("lamp")))
        val body = stick.spine.getSlotColorTransform("body")
        assertTrue(body != null && !lamp.contentEquals(body))
    }
}
