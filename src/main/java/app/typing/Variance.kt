package app.typing

/**
 * The variance of a type parameter or argument. [IN] is contravariance. [OUT] is covariance.
 */
enum class Variance {
    /**
     * No variance.
     */
    INVARIANT,

    /**
     * Contravariance
     */
    IN,

    /**
     * Covariance
     */
    OUT
}
