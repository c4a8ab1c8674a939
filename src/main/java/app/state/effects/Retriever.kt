package app.state.effects

import app.util.MxoException
import app.util.Result

/**
 * Read side of a data source: [R] is the data type and [K] the key narrowing the fetch. Failures
 * are reported through the returned [Result] as an [MxoException].
 */
interface Retriever<R, K : DatasourceKey> {
    /**
     * Fetch all dictated by optional [key].
     *
     * @param key specifies data fetch parameters
     *
     * @return [Result] with the [List] of data retrieved or an [MxoException]
     */
    suspend fun retrieveAll(key: K? = null): Result<List<R>, MxoException>

    /**
     * Fetch dictated by [key].
     *
     * @param key specifies data fetch parameters
     *
     * @return [Result] with the data retrieved or an [MxoException]
     */
    suspend fun retrieve(key: K): Result<R, MxoException>
}
