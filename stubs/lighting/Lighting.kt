// Stand-in for the renderer's lighting: the colour of a thing at a depth under the landscape's sky.
package lighting

import yo.lib.mp.gl.landscape.core.LandscapeContext

/**
 * Daylight is full with the sun above the horizon and falls to a third at 12 degrees below it; "light" slots
 * (lamps, windows) glow at full strength once the lights are on. Far things fade 2 % a depth unit, up to 30 %.
 */
fun updateColorTransform(context: LandscapeContext, transform: FloatArray, distance: Float, name: String = "ambient") {
    val elevation = context.astroModel.sun.position.elevation
    val daylight = ((elevation + 12.0) / 12.0).coerceIn(0.0, 1.0).toFloat()
    val brightness = if (name == "light" && context.lightState.isActive) 1f else 1f / 3f + daylight * 2f / 3f
    val haze = 1f - (distance * 0.02f).coerceIn(0f, 0.3f)
    transform[0] = brightness * haze
    transform[1] = brightness * haze
    transform[2] = brightness * haze
    transform[3] = 1f
}
