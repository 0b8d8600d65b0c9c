// Stand-in for the audio device: a played sound is reported, nothing is heard.
package sound

class SoundPlayer {
    fun play(name: String, volume: Float = 1f) = println("sound: $name" + if (volume != 1f) " (volume $volume)" else "")

    fun play(sound: Sound, volume: Float = 1f) = play(sound.name, volume)

    fun playSound(sound: Sound) = play(sound)

    fun playEffect(name: String) = play(name)

    fun playFile(name: String) = play(name)
}

/** A sound of the landscape's sound manager; loading and preparing it is instant, nothing is heard. */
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

class SoundManager {
    fun getSound(name: String) = Sound(name)
}
