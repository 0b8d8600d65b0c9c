// Stand-in for the audio device: a played sound is reported, nothing is heard.
package sound

class SoundPlayer {
    fun play(name: String, volume: Float = 1f) = println("sound: $name" + if (volume != 1f) " (volume $volume)" else "")
}
