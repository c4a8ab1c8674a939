/*
 * Provides a package-wide SLF4J logger named after the CameraXController class.
 */
package camera

import org.slf4j.Logger
import org.slf4j.LoggerFactory

val logger: Logger = LoggerFactory.getLogger(CameraXController::class.java)
