/*
 * Every check reads only accountCountry: null means undetected, and both country checks are exact,
 * case-sensitive comparisons that are false on null.
 */
package yo.lib.mp.model

/** Where the user comes from, estimated from the store account's country (ISO 3166), unknown until detected. */
class LicenseManager(var accountCountry: String? = null) {
    val wasUserOriginDetected: Boolean
        get() = accountCountry != null

    fun isRussiaAccountEstimation() = accountCountry == "RU"

    fun isBelarusAccountEstimation() = accountCountry == "BY"
}
