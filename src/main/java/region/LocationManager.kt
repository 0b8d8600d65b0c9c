/*
 * Holds the selected location id and normalizes it on each read.
 */
package region

/** The location the user selected, by its id in the locations data. */
class LocationManager(var selectedId: String? = null) {
    /** Ids are matched regardless of case and surrounding blanks; a blank id is none. */
    fun resolveId(id: String?): String? = id?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }

    /**
     * Normalized on every call: an id of " AbC " reads as abc, and an id of spaces alone reads as
     * null.
     */
    fun currentLocation(): String? = resolveId(selectedId)
}
