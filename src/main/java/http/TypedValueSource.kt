package http

interface TypedValueSource {

    /**
     * Returns the value as type T, never null, unlike TypedValueHolder.get.
     */
    fun <T> read(type: Class<T>): T

}
