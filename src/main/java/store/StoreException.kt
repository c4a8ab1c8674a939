package store

/** A store could not be built. */
class StoreException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
