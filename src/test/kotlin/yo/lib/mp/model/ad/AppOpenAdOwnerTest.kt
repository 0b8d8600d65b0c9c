/*
 * Tests the app-open ad owner against AdNetworks on the virtual clock, with AdNetworks.fill
 * deciding which networks answer. The owner helper sets up ads for a Russian location and a US
 * account, which gives the queue yandex then admob, and it records every load and error together
 * with the provider current at that moment. A fill arrives 500 ms after a request, a no-fill error
 * (code 3) after 3000 ms, and an offline error (code 2) after 500 ms. The expected lists and waits
 * below follow from these timings.
 */
package yo.lib.mp.model.ad

import ads.ConsentController
import adsdk.AdNetworks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import platform.NetworkMonitor
import rs.core.ThreadAssert
import yo.core.options.AdPreferences
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.resetModel
import yo.lib.mp.model.setupAds

class AppOpenAdOwnerTest {
    private val clock get() = ThreadAssert.controller
    /**
     * Both lists belong to the test instance, so each test starts with them empty.
     */
    private val loads = ArrayList<String>()
    private val errors = ArrayList<String>()

    @BeforeEach
    fun setUp() = resetModel()

    /** The start's owner, with the queue [yandex, admob] of a Russian location and a foreign account. */
    private fun owner(location: String = "moscow"): AppOpenAdOwner {
        setupAds(location = location)
        val owner = YoModel.ad.appOpenOwner
        // The listeners read currentAdProvider when they are called, so they record the provider
        // that answered, not the one current at setup.
        owner.onAdLoaded.add { loads.add(owner.currentAdProvider.id) }
        owner.onAdLoadError.add { errors.add("${owner.currentAdProvider.id}:$it") }
        return owner
    }

    private fun loadTask(owner: AppOpenAdOwner, timeoutMs: Long = 0L) =
        AppOpenAdLoadTask(owner).also { it.timeoutMs = timeoutMs; it.start() }

    @Test
    fun `a load ends when the first provider fills, and the provider is remembered`() {
        val owner = owner()
        val task = loadTask(owner)
        // yandex fills at 500 ms, well within the 60 s limit.
        clock.runUntil(60_000) { task.isFinished }

        assertTrue(task.isSuccess)
        assertTrue(owner.isLoadedUnexpired)
        assertEquals(listOf("yandex"), loads)
        assertEquals("yandex", AdPreferences.providerId)
        assertEquals("yandex,admob", AdPreferences.providerQueue)
        // Four hours after the load, the ad is expected to count as expired.
        clock.advance(4 * 60 * 60 * 1000L)
        assertFalse(owner.isLoadedUnexpired)
    }

    @Test
    fun `an error moves to the next provider, and the task ends with that error`() {
        // Only admob fills. yandex answers no fill at 3000 ms, the owner moves on, and admob fills
        // 500 ms after that.
        AdNetworks.fill = setOf("admob")
        val owner = owner()
        val task = loadTask(owner)
        // The wait covers both the owner and the task, because the task is expected to end on
        // yandex's error while admob is still loading.
        clock.runUntil(60_000) { !owner.isLoading && task.isFinished }

        assertEquals("errorCode=3", task.error?.id)
        assertEquals(listOf("yandex:3"), errors)
        assertEquals(listOf("admob"), loads)
        // admob, the provider that filled, is saved as the one to start from next time.
        assertEquals("admob", AdPreferences.providerId)
    }

    @Test
    fun `a later owner starts at the remembered provider and wraps around the queue`() {
        // The saved queue matches the composed one, so the owner starts at the saved admob. admob
        // gets no fill, the owner wraps around to yandex, and yandex fills.
        AdPreferences.providerQueue = "yandex,admob"
        AdPreferences.providerId = "admob"
        AdNetworks.fill = setOf("yandex")
        val owner = owner()
        owner.load()
        clock.runUntil(60_000) { !owner.isLoading }

        assertEquals(listOf("admob:3"), errors)
        assertEquals(listOf("yandex"), loads)
    }

    @Test
    fun `a changed queue drops the remembered provider`() {
        // The saved queue "admob" differs from the composed yandex,admob, so the saved provider is
        // cleared and the owner starts at the head of the queue.
        AdPreferences.providerQueue = "admob"
        AdPreferences.providerId = "admob"
        val owner = owner()
        assertEquals("yandex", owner.currentAdProvider.id)
        assertNull(AdPreferences.providerId)
    }

    @Test
    fun `after a full round of errors the auto-repeater retries`() {
        AdNetworks.fill = emptySet()
        val owner = owner()
        owner.load()
        clock.runUntil(60_000) { !owner.isLoading }
        // With no fill anywhere, one full round takes 2 × 3000 ms and records one error per
        // provider.
        assertEquals(listOf("yandex:3", "admob:3"), errors)

        AdNetworks.fill = setOf("yandex")
        // The retry is expected exactly 1000 ms after the last error: nothing has started at 999
        // ms, and a load starts at 1000 ms.
        clock.advance(999)
        assertFalse(owner.isLoading)
        clock.advance(1)
        assertTrue(owner.isLoading)
        clock.runUntil(60_000) { !owner.isLoading }
        assertEquals(listOf("yandex"), loads)

        // When the repeater fires after ad requests became disallowed, it requests nothing.
        AdNetworks.fill = emptySet()
        owner.load()
        clock.runUntil(60_000) { !owner.isLoading }
        // Consent is swapped only after the second round has failed. When the repeater fires
        // within the next 60 s, it is expected to find ads disallowed and request nothing, so the
        // error list stops at two rounds.
        YoModel.ad.consentController = object : ConsentController {
            override fun canRequestAds() = false
            override fun isPersonalizedAllowed() = false
        }
        clock.advance(60_000)
        assertFalse(owner.isLoading)
        assertEquals(listOf("yandex:3", "admob:3", "yandex:3", "admob:3"), errors)
    }

    @Test
    fun `offline, the owner waits for a connection and loads when it comes back`() {
        NetworkMonitor.setConnected(false)
        val owner = owner(location = "new_york")
        owner.load()
        clock.runUntil(60_000) { !owner.isLoading }
        // With New York and a US account the queue is admob alone, and offline it fails with code
        // 2 after 500 ms.
        assertEquals(listOf("admob:2"), errors)
        assertTrue(owner.isWaitingForConnectionToLoad)
        // A minute offline is expected to bring no retry while the owner waits for a connection.
        clock.advance(60_000)
        assertFalse(owner.isLoading)

        // Reconnecting is expected to clear the wait and start a load at once, and admob then
        // fills 500 ms later.
        NetworkMonitor.setConnected(true)
        assertFalse(owner.isWaitingForConnectionToLoad)
        clock.runUntil(60_000) { !owner.isLoading }
        assertEquals(listOf("admob"), loads)
    }

    @Test
    fun `with no fill the task ends on its timeout`() {
        AdNetworks.fill = emptySet()
        val owner = owner()
        // 2000 ms is shorter than yandex's 3000 ms no-fill wait, so the task times out before any
        // network has reported an error.
        val task = loadTask(owner, timeoutMs = 2000)
        clock.advance(1999)
        assertFalse(task.isFinished)
        clock.advance(1)
        assertEquals("timeout", task.error?.id)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun `a loaded ad finishes a new task at once, with no new request`() {
        val owner = owner()
        clock.runUntil(60_000) { loadTask(owner).isFinished }
        // With an ad already loaded, a new task is expected to succeed during start, and loads
        // still holds only the one yandex fill.
        val again = loadTask(owner)
        assertTrue(again.isSuccess)
        assertEquals(listOf("yandex"), loads)
    }
}
