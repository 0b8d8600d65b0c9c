// Stand-in for the remote config service: the defaults come from the app's XML, and a fetch serves the
// entries of the file named by remoteFile (same XML form) over them; offline, or when the file can't be read, a fetch fails.
package remoteconfig

import config.DefaultsXmlLocator
import platform.NetworkMonitor
import rs.core.RsError
import rs.core.mpLogWithTag
import rs.core.task.Task
import java.io.File
import java.io.InputStream
import javax.xml.parsers.DocumentBuilderFactory

class RemoteConfigService {
    var remoteFile: String? = null
    var debugMode = false
        private set
    private val defaults = HashMap<String, String>()
    private val fetched = HashMap<String, String>()

    fun setDebugMode(value: Boolean) {
        debugMode = value
    }

    fun getValue(key: String): String? = fetched[key] ?: defaults[key]

    fun createTask(locator: DefaultsXmlLocator): Task = object : Task() {
        override fun doStart() {
            locator.open().use { defaults.putAll(parse(it)) }
            done()
        }
    }

    fun createFetchTask(): Task = object : Task() {
        override fun doStart() {
            if (!NetworkMonitor.isConnected()) {
                errorFinish(RsError("offline", "remote config fetch failed: no connection"))
                return
            }
            val path = remoteFile
            val values = try {
                if (path == null) emptyMap() else File(path).inputStream().use { parse(it) }
            } catch (e: Exception) {
                // A file that can't be read or parsed fails the fetch as a failed download does.
                errorFinish(RsError("download", "remote config fetch failed: ${e.message}"))
                return
            }
            fetched.putAll(values)
            mpLogWithTag("RemoteConfig", "fetched ${values.size} values" + (path?.let { " from $it" } ?: ""))
            done()
        }
    }

    private fun parse(input: InputStream): Map<String, String> {
        val entries = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getElementsByTagName("entry")
        return (0 until entries.length).associate { i ->
            val entry = entries.item(i) as org.w3c.dom.Element
            entry.getElementsByTagName("key").item(0).textContent.trim() to
                    entry.getElementsByTagName("value").item(0).textContent.trim()
        }
    }
}
