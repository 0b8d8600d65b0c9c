// Stand-in for the audio device: a played sound is reported, nothing is heard.
package sound

class Sound(val name: String) {
    var isLoaded = false
        private set

    fun load() {
        isLoaded = true
    }

    fun dispose() {
        isLoaded = false
    }
}

class SoundPlayer {
    /** Named sound events of the landscape. */
    val events = SoundEvents()

    fun play(name: String, volume: Float = 1f) = println("sound: $name" + if (volume != 1f) " (volume $volume)" else "")

    fun play(sound: Sound, volume: Float = 1f) = play(sound.name, volume)

    fun createSound(name: String) = Sound(name)

    fun load(name: String) = createSound(name).also { it.load() }
}

class SoundEvents {
    fun trigger(name: String) = println("sound event: $name")
}
