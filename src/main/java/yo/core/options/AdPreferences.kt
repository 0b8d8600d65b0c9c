/*
 * Two plain nullable strings that stay null until something assigns them.
 */
package yo.core.options

/** The app-open provider queue last composed, and the provider in it that last filled. */
object AdPreferences {
    var providerQueue: String? = null
    var providerId: String? = null
}
