package app.config

import kotlinx.serialization.Serializable

/**
 * Wraps an API key
 */
@Serializable
data class ApiKey(val value: String) {
	/**
	 * Empty companion so extensions can be declared on ApiKey.Companion.
	 */
	companion object
}
