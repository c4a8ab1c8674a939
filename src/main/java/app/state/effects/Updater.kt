package app.state.effects

import app.util.MxoException
import app.util.Result

/**
 * Adds writes to [Retriever]: delete one, delete all, insert or update.
 */
interface Updater<R, K : DatasourceKey> : Retriever<R, K> {
    /**
     * Delete the data for [key].
     *
     * @return [Result] with whether it was deleted or an [MxoException]
     */
    suspend fun delete(key: K): Result<Boolean, MxoException>

    /**
     * Delete all data.
     *
     * @return [Result] with whether it was deleted or an [MxoException]
     */
    suspend fun deleteAll(): Result<Boolean, MxoException>

    /**
     * Insert or update the [R] for [key] with [value].
     *
     * @return [Result] with the stored [R] or an [MxoException]
     */
    suspend fun upsert(key: K, value: R): Result<R, MxoException>
}
