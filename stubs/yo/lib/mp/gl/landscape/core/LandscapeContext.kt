// Stand-in for the weather and the sky behind a landscape: the values are set by the start or a test.
package yo.lib.mp.gl.landscape.core

class LandscapeContext {
    val astroModel = AstroModel()

    /** The landscape's lights are on while the sun is more than 6 degrees below the horizon. */
    val lightState = LightState(this)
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
