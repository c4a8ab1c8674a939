/*
 * Declares two read-only boolean flags that implementers must supply.
 */
package app.config

interface FeatureFlags {
    val isEnabled: Boolean
    val isAllowed: Boolean
}
