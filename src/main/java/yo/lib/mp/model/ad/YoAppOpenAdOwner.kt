package yo.lib.mp.model.ad

import yo.lib.mp.model.YoAdvertising

/** The app-open ad shown when the app starts. */
class YoAppOpenAdOwner : AppOpenAdOwner(YoAdvertising.ADMOB_APP_OPEN_ID)
