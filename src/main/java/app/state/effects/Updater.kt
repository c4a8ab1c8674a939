package app.state.effects

import app.util.MxoException
import app.util.Result

/**
 * Adds writes to [Retriever]. [checkUpdatable] and [checkAll] only report whether an update is
 * possible; neither one performs it.
 */
interface Updater<R, K : DatasourceKey> : Retriever<R, K> {
    /**
     * Check if data for [key] can be updated.
     *
     * @return [Result] with the flag or an [MxoException]
     */
    suspend fun checkUpdatable(key: K): Result<Boolean, MxoException>

    /**
     * Check if any data can be updated.
     *
     * @return [Result] with the flag or an [MxoException]
     */
    suspend fun checkAll(): Result<Boolean, MxoException>

    /**
     * Update the [R] for [key] with [value].
     *
     * @return [Result] with the updated [R] or an [MxoException]
     */
    suspend fun update(key: K, value: R): Result<R, MxoException>
}
