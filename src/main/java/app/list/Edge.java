/*
 * Four constants in clockwise order from TOP, so ordinal() runs 0 to 3.
 */
package app.list;

public enum Edge {
    TOP,
    RIGHT,
    BOTTOM,
    LEFT;
}
