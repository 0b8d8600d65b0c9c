/*
 * Opens a classpath resource as a stream, failing loudly if it is absent.
 */
package config

import java.io.InputStream

/** Finds the remote config defaults XML among the app's resources. */
class DefaultsXmlLocator(val resourceName: String = "/remote_config_defaults.xml") {
    /**
     * The leading slash makes the name absolute on the classpath. A missing resource throws
     * IllegalStateException with the message. The caller closes the stream.
     */
    fun open(): InputStream = checkNotNull(javaClass.getResourceAsStream(resourceName)) { "$resourceName not found" }
}
