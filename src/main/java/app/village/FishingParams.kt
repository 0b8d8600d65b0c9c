/*
 * Fixed tables: the lists are returned as read-only Lists, and a session lasts 180 s, or three
 * minutes.
 */
package app.village

/** Winter fishing's catch and session: the fish (the gold fish last), the garbage, and how long he fishes (s). */
object FishingParams {
    private val fishNames = listOf("perch", "roach", "pike", "gold_fish")
    private val garbageNames = listOf("boot", "banka", "tire")

    fun getFishNames() = fishNames

    fun getGarbageNames() = garbageNames

    fun getSessionLength() = 180f
}
