/*
 * A FlyEffect whose frame name is selectName() and whose shown frame is a sound played by that
 * name; setVector sets the flight velocity.
 */
package actions

import effects.FlyEffect
import geom.Vector3
import sound.SoundPlayer

/** A flight that beeps: it moves its actor along a vector at [speed] and plays the sound selectName() picks each second. */
abstract class TimedAction(speed: Float) : FlyEffect(speed) {
    abstract fun selectName(): String

    fun setVector(value: Vector3) = setVelocity(value)

    override fun getSpriteName() = selectName()

    override fun showFrame(name: String) = sounds.play(name)

    companion object {
        // Every instance shares this one player.
        private val sounds = SoundPlayer()
    }
}
