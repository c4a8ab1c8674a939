/*
 * Three placements: replace, insert before or insert after.
 */
package app.interaction

enum class Directive {

    REPLACE, BEFORE, AFTER

}
