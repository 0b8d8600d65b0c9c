/*
 * Two enum constants, with ordinal 0 for GRANDPA and 1 for GRANDMA.
 */
package world

/** The residents who have a place of their own. */
enum class CharacterId {
    GRANDPA, GRANDMA
}
