/*
 * Collects an optional location and a non-personalized flag; build copies them, with the unit id,
 * into an AdRequest. By default there is no location and ads are personalized, and nonPersonalized
 * cannot be undone.
 */
package ads

class AdRequestBuilder(private val unitId: String) {
    private var location: LocationRequest? = null
    private var isNonPersonalized = false

    fun setLocation(location: LocationRequest) {
        this.location = location
    }

    fun nonPersonalized() {
        isNonPersonalized = true
    }

    fun build() = AdRequest(unitId, location, isNonPersonalized)
}

class AdRequest(val unitId: String, val location: LocationRequest?, val isNonPersonalized: Boolean)
