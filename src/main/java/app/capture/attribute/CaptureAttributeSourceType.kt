/*
 * Lists three capture attribute source types: page, parameter and cookie.
 */
package app.capture.attribute

enum class CaptureAttributeSourceType {
    PAGE,
    PARAMETER,
    COOKIE
}
