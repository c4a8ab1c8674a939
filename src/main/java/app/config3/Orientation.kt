/*
 * Orientation values held in phone configuration state; non-landscape configurations map to
 * PORTRAIT.
 */
package app.config3

enum class Orientation {
    PORTRAIT,
    LANDSCAPE
}
