/*
 * The three moments at which an attribute capture can happen.
 */
package app.interaction

enum class CapturePhase {
    LOAD, ONCLICK, PARAMETER
}
