/*
 * Sentiment of a response. UNKNOWN is AssetResponse's default.
 */
package app.interaction

enum class Sentiment {

    POSITIVE, NEUTRAL, NEGATIVE, UNKNOWN

}
