/*
 * Five priority levels, declared from lowest to highest, so ordinals rise with priority.
 */
package app.work

enum class Priority {
    VERY_LOW,
    LOW,
    NORMAL,
    HIGH,
    VERY_HIGH,
}
