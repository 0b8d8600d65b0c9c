/*
 * Holds a location's region data, with country checks that match exact uppercase codes.
 */
package region

/** A location's country and point; country is an ISO 3166 code, empty when the location is unknown. */
class RegionInfo(val id: String, val country: String, val geoPoint: GeoPoint) {
    /**
     * Matches only the exact code RU.
     */
    fun isRussia() = country == "RU"

    /** In the EU's consent regime only the primary network, whose consent form the app shows, serves ads. */
    fun isPrimaryOnly() = country in PRIMARY_ONLY_COUNTRIES

    companion object {
        private val PRIMARY_ONLY_COUNTRIES = setOf("DE", "FR")
    }
}
