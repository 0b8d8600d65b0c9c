// Stand-in for the weather and the sky behind a landscape (season, hour, sun, temperature, precipitation,
// clouds, wind, weekend): the values are set by the village command's settings or a test.
package yo.lib.mp.gl.landscape.core

class LandscapeContext {
    var season = "summer"
    var hour = 12f
    var cloudiness = 0f
    var wind = 0f
    var isWeekend = false
    private var blocked = false
    val temperature = Temperature()
    val precipitation = Precipitation()
    val astroModel = AstroModel()

    /** The landscape's lights are on while the sun is more than 6 degrees below the horizon. */
    val lightState = LightState(this)

    fun sun() = astroModel.sun

    /** The context is its own model, weather and season model. */
    val model: LandscapeContext
        get() = this

    val weather: LandscapeContext
        get() = this

    fun getSeasonModel() = this

    fun getSeasonId() = season

    fun isRaining() = precipitation.isActive()

    fun getWindSpeed() = wind

    fun isDaytime() = astroModel.sun.position.elevation > 0.0

    /** True while the user holds the landscape, when no scene may start. */
    fun isBlocked() = blocked

    fun setBlocked(value: Boolean) {
        blocked = value
    }

    /** Moves the clock on; the sun follows the hour, highest at noon, 60 degrees in summer, 15 in winter. */
    fun advance(seconds: Float) {
        hour = (hour + seconds / 3600f) % 24f
        updateSun()
    }

    fun updateSun() {
        val noon = when (season) {
            "winter" -> 15.0
            "spring", "autumn" -> 40.0
            else -> 60.0
        }
        astroModel.sun.position.elevation = noon * Math.cos((hour - 12.0) / 12.0 * Math.PI).let { if (it < 0) it * 0.5 else it }
    }
}

class Temperature {
    var celsius = 20f

    fun value() = celsius
}

class Precipitation {
    var isRain = false

    fun isActive() = isRain
}

class AstroModel {
    val sun = Sun()
}

class Sun {
    val position = SkyPosition()
}

class SkyPosition {
    var elevation = 45.0
}

class LightState(private val context: LandscapeContext) {
    val isActive: Boolean
        get() = context.astroModel.sun.position.elevation < -6.0
}
