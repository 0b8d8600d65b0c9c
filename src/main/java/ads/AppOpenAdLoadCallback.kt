package ads

interface AppOpenAdLoadCallback {
    fun onAdLoaded()

    fun onAdFailedToLoad(i: Int)
}
