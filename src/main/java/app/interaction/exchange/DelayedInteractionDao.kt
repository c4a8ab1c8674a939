/*
 * Keeps delayed customer interactions in the SQLite table delayed_interactions and implements
 * InteractionCounter on top of it, using the cursor and ContentValues mappers for each row. Every
 * public method catches any Throwable, logs it and returns it wrapped in Result.Failure, so
 * callers receive errors as values. New rows get their id from SQLite and are never updated in
 * place. countInteractions is the one method that rewrites existing rows: once the site key,
 * thinstance and touchpoint are known, it fills in the placeholders stored for them.
 */
package app.interaction.exchange

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.db.asSequence
import app.diagnostics.DelayedInteractionError
import app.diagnostics.LoggerMessage
import app.logging2.Logger2
import app.storage.columnNames
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import kotlinx.serialization.json.Json

internal class DelayedInteractionDao(
    private val database: SQLiteDatabase,
    private val jsonFormat: Json,
    private val logger: Logger2,
) : InteractionCounter {

    /**
     * This only inserts. An id that already carries text stands for an existing row, and it is
     * refused with ERROR_UPSERT_INVALID_ENTITY.
     */
    override suspend fun upsert(
        id: TextToken,
        entity: DelayedCustomerInteractionEntity,
    ): Result<DelayedCustomerInteractionEntity, MxoException> =
        try {
            when {
                id.text == null && entity == null ->
                    Result.Failure(MxoException(null, DelayedInteractionError.ERROR_CREATE_NULL_ENTITY))
                id.text == null && entity != null -> insertInteraction(entity)

                else -> Result.Failure(MxoException(null, DelayedInteractionError.ERROR_UPSERT_INVALID_ENTITY, entity))
            }
        } catch (e: Throwable) {
            logger.e(e)
            Result.Failure(e.wrapException())
        }

    private fun insertInteraction(entity: DelayedCustomerInteractionEntity) =
        when {
            entity.hasNoInteractionUri() ->
                Result.Failure(
                    MxoException(
                        null,
                        DelayedInteractionError.ERROR_UPSERT_INVALID_ENTITY,
                        entity,
                    ),
                )

            else -> {
                // The third argument is null, so a row with no values in its ContentValues would
                // make the insert fail.
                val insertion = database.insert("delayed_interactions", null, entity.toContentValues(jsonFormat))

                when {
                    // SQLiteDatabase.insert returns -1 when the row could not be written
                    insertion == -1L -> {
                        logger.d(LoggerMessage.ERROR_PERFORMING_INSERT)
                        Result.Failure(MxoException(null, LoggerMessage.ERROR_PERFORMING_INSERT))
                    }

                    else -> {
                        // The returned entity is a copy that carries the new row id. For example,
                        // an insert that returns 7 gives an id with the text "7".
                        val updatedInteraction = when (entity) {
                            is DelayedCustomerInteractionEntity.DelayedPropertiesEntity ->
                                entity.copy(id = TextToken.of(insertion.toString()))
                            is DelayedCustomerInteractionEntity.DelayedInteractionEntity ->
                                entity.copy(id = TextToken.of(insertion.toString()))
                        }
                        Result.Success(updatedInteraction)
                    }
                }
            }
        }

    /**
     * Reads every row, with no filter and no ordering. One row that cannot be read, such as bad
     * JSON or an unknown type, makes the whole call fail.
     */
    override suspend fun retrieveAll(
        id: TextToken?,
    ): Result<List<DelayedCustomerInteractionEntity>, MxoException> = try {
        val cursor = database.query(
            "delayed_interactions",
            columnNames,
            null,
            null,
            null,
            null,
            null,
        )
        Result.Success(
            cursor.use { it.asSequence().map { cursor -> cursor.readInteraction(jsonFormat) }.toList() },
        )
    } catch (e: Throwable) {
        logger.e(e)
        Result.Failure(e.wrapException())
    }

    override suspend fun retrieve(
        id: TextToken,
    ): Result<DelayedCustomerInteractionEntity, MxoException> = try {
        Result.Success(
            // A missing or zero id has no stored row
            id.toLong()?.takeIf { it != 0L }?.let {
                val cursor = database.query(
                    "delayed_interactions",
                    columnNames,
                    "_id = ?",
                    arrayOf(it.toString()),
                    null,
                    null,
                    null,
                )

                cursor.use { cursor -> cursor.asSequence().map { it.readInteraction(jsonFormat) }.first() }
            } ?: throw NoSuchElementException("No delayed interaction $id"),
        )
    } catch (e: Throwable) {
        logger.e(e)
        Result.Failure(e.wrapException())
    }

    /**
     * The result is true only when exactly one row was removed. An id with no row gives
     * Success(false).
     */
    override suspend fun delete(id: TextToken): Result<Boolean, MxoException> = try {
        Result.Success(
            database.delete(
                "delayed_interactions",
                "_id = ?",
                arrayOf(id.text),
            ).let { it == 1 },
        )
    } catch (e: Throwable) {
        logger.e(e)
        Result.Failure(e.wrapException())
    }

    /**
     * The success value is the number of rows whose placeholders were replaced. All three values
     * must be non-null, and if any is null the failure message carries all three as text.
     */
    override suspend fun countInteractions(
        siteKey: SiteKey?,
        thinstance: Thinstance?,
        touchpoint: Touchpoint?,
    ): Result<Int, MxoException> = try {
        when {
            siteKey == null || thinstance == null || touchpoint == null ->
                Result.Failure(
                    MxoException(
                        null,
                        DelayedInteractionError.ERROR_INVALID_PLACEHOLDER_UPDATE,
                        "$siteKey",
                        "$touchpoint",
                        "$thinstance",
                    ),
                )
            else -> {
                // Replace the stored placeholders with the now known configuration values
                val updated: Int
                // endTransaction in the finally block rolls back the update unless
                // setTransactionSuccessful was reached.
                database.beginTransaction()
                try {
                    // The OR condition means a row that matches on any one placeholder gets all
                    // three columns overwritten. For example, a row that stored a real site key
                    // but placeholder URIs also has its site key replaced with the current one.
                    updated = database.update(
                        "delayed_interactions",
                        ContentValues(1).apply {
                            put("thinstance_uri", thinstance.value.toString())
                            put("site_key", siteKey.value)
                            put("touchpoint_uri", touchpoint.uri.toString())
                        },
                        "site_key = ? OR " +
                            "touchpoint_uri = ? OR " +
                            "thinstance_uri" + " = ?",
                        arrayOf(
                            "~~SITEKEY~~",
                            "~~TOUCHPOINT~~",
                            "~~THINSTANCE~~",
                        ),
                    )
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                Result.Success(updated)
            }
        }
    } catch (e: Throwable) {
        logger.e(e)
        Result.Failure(e.wrapException())
    }

    /**
     * Returns true even when the table was already empty, because the deleted row count is
     * discarded.
     */
    override suspend fun deleteAll(): Result<Boolean, MxoException> = try {
        database.delete("delayed_interactions", null, null)
        Result.Success(true)
    } catch (e: Throwable) {
        logger.e(e)
        Result.Failure(e.wrapException())
    }
}
