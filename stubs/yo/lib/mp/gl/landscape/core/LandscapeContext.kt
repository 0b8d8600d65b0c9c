// Stand-in for the weather and the sky behind a landscape (season, hour, sun, temperature, precipitation,
// clouds, wind, weekend): the values are set by the village command's settings or a test.
package yo.lib.mp.gl.landscape.core

class LandscapeContext {
    var season = "summer"
    var hour: Float
        get() = exactHour.toFloat()
        set(value) {
            exactHour = value.toDouble()
        }
    private var exactHour = 12.0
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

    /** The context is its own weather and season model. */
    fun getSeasonModel() = this

    fun seasonState() = this

    fun seasonId() = season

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
        exactHour = (exactHour + seconds / 3600.0) % 24.0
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

    /** The landscape model behind the context; its state's fly manager flies the camera through the landscape. */
    @get:JvmName("modelValue")
    val model = LandscapeModel(this)

    fun getModel() = model

    val weather: LandscapeContext
        get() = this

    /** Night: the sun more than 6 degrees below the horizon. */
    fun isNight() = lightState.isActive

    fun getCalendar() = Calendar(this)

    fun getDayTime() = DayTime(this)

    /** The sky: cloudy from half cover. */
    val sky: LandscapeContext
        get() = this

    fun isCloudy() = cloudiness >= 0.5f

    /** The app's settings: debug mode is a debug build's (MpLogger.rd). */
    fun settings() = this

    fun isDebugMode() = rs.core.MpLogger.rd

    fun isWinter() = season == "winter"
}

class Temperature {
    var celsius = 20f

    fun value() = celsius
}

class Precipitation {
    var isRain = false

    fun isActive() = isRain

    fun isFalling() = isActive()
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

class LandscapeModel(context: LandscapeContext) {
    val state = LandscapeState(context)
    val weather = context
}

class LandscapeState(context: LandscapeContext) {
    val flyManager = FlyManager(context)
}

/** Flies the camera through the landscape while active; blocked while the user holds the landscape. */
class FlyManager(private val context: LandscapeContext) {
    var active = false

    fun isActive() = active

    fun isBlocked() = context.isBlocked()
}

class Calendar(private val context: LandscapeContext) {
    fun isWeekend() = context.isWeekend
}

class DayTime(private val context: LandscapeContext) {
    fun isHourPassed(hour: Int) = context.hour >= hour
}
