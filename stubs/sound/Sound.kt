// Stand-in for the audio device: a played sound is reported, nothing is heard.
package sound

/** A sound of the landscape; loading and preparing it is instant, nothing is heard. */
class Sound(val name: String) {
    var isLoaded = false
        private set

    fun load() {
        isLoaded = true
    }

    fun prepare() = load()

    fun dispose() {
        isLoaded = false
    }
}

/** The landscape's sound player and manager in one. */
class SoundPlayer {
    /** Named sound events of the landscape. */
    val events = SoundEvents()

    fun play(name: String, volume: Float = 1f) = println("sound: $name" + if (volume != 1f) " (volume $volume)" else "")

    fun play(sound: Sound, volume: Float = 1f) = play(sound.name, volume)

    fun playSound(sound: Sound) = play(sound)

    fun playEffect(name: String) = play(name)

    fun playFile(name: String) = play(name)

    fun createSound(name: String) = Sound(name)

    fun getSound(name: String) = createSound(name)

    fun load(name: String) = createSound(name).also { it.load() }
}

typealias SoundManager = SoundPlayer

class SoundEvents {
    fun trigger(name: String) = println("sound event: $name")
}
