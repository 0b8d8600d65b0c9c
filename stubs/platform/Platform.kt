// Stand-in for the device and platform: the connection state and the device facts are values that
// the start or a test sets; nothing is read from a real device.
package platform

import rs.core.event.Signal

object NetworkMonitor {
    val connectionChange = Signal()
    private var connected = true

    fun isConnected() = connected

    fun setConnected(value: Boolean) {
        if (connected == value) return
        connected = value
        connectionChange.dispatch()
    }
}

class PlatformInfo(val manufacturer: String)

object PlatformUtils {
    var manufacturer = "generic"
    var info = PlatformInfo(manufacturer)
        private set

    fun platformInfo() = PlatformInfo(manufacturer)

    fun setPlatformInfo(value: PlatformInfo) {
        info = value
    }

    fun isAmazonDevice() = info.manufacturer == "Amazon"

    fun translate(text: String) = text
}
