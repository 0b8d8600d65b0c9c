/*
 * Both providers start null; YoModel.setupAdvertising assigns both of them.
 */
package yo.lib.mp.model.ad

import ads.AdProvider

/** The device's ad network provider, and the primary network's, which serves where it alone may. */
object YoAdvertisingAccess {
    var advertising: AdProvider? = null
    var primaryAdvertising: AdProvider? = null
}
