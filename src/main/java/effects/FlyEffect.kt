/*
 * A Script that moves its component along a velocity each tick, refreshes the sprite once a
 * second, and finishes after crossing to the mirror of its start x.
 */
package effects

import geom.Vector3
import script.Script
import kotlin.math.abs
import kotlin.math.max

/**
 * Moves its actor across the sky: along its velocity at [speed] world units per millisecond, until it has crossed
 * the view to the far side of where it began. Each second it shows the next frame getSpriteName() picks.
 */
abstract class FlyEffect(private val speed: Float) : Script() {
    private var velocity = Vector3(1f, 0f, 0f)
    private var startX = 0f
    private var travelled = 0f
    private var frameTime = 0f

    fun setVelocity(value: Vector3) {
        velocity = value
    }

    abstract fun getSpriteName(): String

    protected open fun showFrame(name: String) {
        getComponent().playAnimation(0, name)
    }

    override fun onStart() {
        startX = getComponent().worldX
        showFrame(getSpriteName())
    }

    override fun onTick(dt: Float) {
        val actor = getComponent()
        // dt is in seconds and speed is per millisecond. Speed 0.5 with dt 0.016 gives a step of 8
        // units.
        val step = speed * dt * 1000f
        actor.worldX += velocity.x * step
        actor.worldY += velocity.y * step
        // Only x movement counts towards the distance.
        travelled += abs(velocity.x * step)
        frameTime += dt
        // Subtracting, instead of resetting, keeps the leftover time for the next frame.
        if (frameTime >= 1f) {
            frameTime -= 1f
            showFrame(getSpriteName())
        }
        // Twice |startX| brings it to the mirror point across 0: from -600 it travels 1200 to
        // +600. The minimum of 1 ends a flight that starts at x 0.
        if (travelled >= max(2 * abs(startX), 1f)) finish()
    }
}
