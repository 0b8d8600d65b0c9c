/*
 * Supplies the coffee idle animations for the "grandpa_coffee" script, each paired with a number
 * (0.5 for most, 0.1 for the sniff), and a shared list of sweet asset paths.
 */
package app.village

class GrandpaCoffeeScript : IdleAnimationScript("grandpa_coffee") {
    override fun createIdleAnimations() = arrayOf(
        0.5f to "coffee/idle",
        0.5f to "coffee/idle2",
        0.1f to "coffee/idle_sniff",
        0.5f to "coffee/idle_eat_snack",
    )

    companion object {
        private const val CATEGORY = "sweets"

        // Each entry is the category prefix plus a name, e.g. "sweets/cake"; the list is mutable
        // and lives in the companion, so all instances share it.
        val sweetPaths: ArrayList<String> = arrayListOf(
            "$CATEGORY/bublic",
            "$CATEGORY/cake",
            "$CATEGORY/croissant",
            "$CATEGORY/pretzel",
        )
    }
}
