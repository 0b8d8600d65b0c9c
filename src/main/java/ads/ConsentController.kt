/*
 * Two answers: whether ads may be requested, and whether they may be personalized.
 */
package ads

/** The user's answer to the ad consent form, where one is asked. */
interface ConsentController {
    fun canRequestAds(): Boolean

    fun isPersonalizedAllowed(): Boolean
}
