/*
 * Receives the outcome of AppOpenAd.load: either success or the network's error code.
 */
package ads

interface AppOpenAdLoadCallback {
    fun onAdLoaded()

    fun onAdFailedToLoad(errorCode: Int)
}
