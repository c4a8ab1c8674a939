/*
 * Gives out a held value typed as the requested class, or null.
 */
package http

interface TypedValueHolder {

    fun <T> get(clazz: Class<T>): T?

}
