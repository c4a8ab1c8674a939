package app.util

/** Basic result representation. */
sealed class Result<out T, out E> {

    /** [Result] in a success state. */
    data class Success<out T>(val value: T) : Result<T, Nothing>()

    /** [Result] in a failure state.  */
    data class Failure<out E>(val value: E) : Result<Nothing, E>()

}
