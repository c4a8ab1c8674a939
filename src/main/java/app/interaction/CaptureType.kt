/*
 * The four sources a captured attribute value can be read from.
 */
package app.interaction

enum class CaptureType {

    ATTRIBUTE ,TEXT , VALUE ,COOKIE
}
