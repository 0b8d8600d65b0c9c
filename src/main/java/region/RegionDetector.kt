/*
 * Loads a CSV of locations into a map by id once, on first lookup, and answers region lookups from
 * it.
 */
package region

/** Finds a location's region in the data file region/locations.csv (id,country,latitude,longitude). */
object RegionDetector {
    /**
     * The file is read once; lazy synchronizes that first read.
     */
    private val infos: Map<String, RegionInfo> by lazy {
        val text = checkNotNull(javaClass.getResource("/region/locations.csv")).readText()
        // The header line is dropped and blank lines are skipped; if an id appears twice, the last
        // line wins.
        text.lines().drop(1).filter { it.isNotBlank() }.associate { line ->
            val (id, country, latitude, longitude) = line.split(",").map { it.trim() }
            // A line with fewer than four fields, or coordinates that do not parse, throws.
            id to RegionInfo(id, country, GeoPoint(latitude.toDouble(), longitude.toDouble()))
        }
    }

    fun findInfo(id: String?): RegionInfo? = id?.let { infos[it] }

    /** An unknown location gets a region with no country. */
    fun detectRegion(locationId: String?): RegionInfo = findInfo(locationId) ?: RegionInfo("", "", GeoPoint(0.0, 0.0))
}
