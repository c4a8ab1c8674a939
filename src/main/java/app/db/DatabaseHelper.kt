package app.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.diagnostics.LoggerMessage
import app.logging2.Logger2
import app.util.Result

/**
 * 初期スキーマと移行戦略を受け取る SQLiteOpenHelper の拡張です
 *
 * | 機能 | 説明 |
 * |---|---|
 * | 移行戦略 | [Migration.migrate] を終了バージョンの昇順で適用します。移行戦略が失敗した場合、残りの移行戦略は実行されません。 |
 *
 * @前提条件
 * - 適用する移行戦略の数は、新旧のデータベースバージョンの差と一致する必要があります。
 */
internal class DatabaseHelper(
    databaseName: String? = "MXODatabase",
    version: Int = 1,
    context: Context,
    private val schema: List<String>,
    private val migrations: List<Migration>,
    private val logger: Logger2
) : SQLiteOpenHelper(context, databaseName, null, version) {

    override fun onCreate(db: SQLiteDatabase?) {
        try {
            db?.apply {
                logger.d(LoggerMessage.CREATE_SQLITE_MXO_DB)

                // All schema statements share one transaction, so any failure rolls back every
                // table, and the exception is only logged below.
                beginTransaction()
                try {
                    schema.forEach { sqlStatement ->
                        execSQL(sqlStatement)
                    }
                    setTransactionSuccessful()
                } finally {
                    endTransaction()
                }
                logger.d(LoggerMessage.CREATE_COMPLETE_SQLITE_MXO_DB)
            } ?: logger.d(LoggerMessage.NULL_SQLITE_MXO_DB_ONCREATE)
        } catch (ex: Exception) {
            logger.d(LoggerMessage.SQLITE_MXO_DB_ONCREATE_ERROR, ex)
        }
    }

    override fun onUpgrade(
        db: SQLiteDatabase?,
        oldVersion: Int,
        newVersion: Int
    ) {
        try {
            db?.apply {
                // 直前のバージョンから渡されたバージョン番号まで、すべてのバージョンを適用する必要があります。
                val orderedMigrations = migrations.filter {
                    // Keeps migrations that lie within the upgrade range. For example, old 1 and new
                    // 3 keeps 1→2 and 2→3, which is two steps and matches 3 - 1.
                    it.startVersion >= oldVersion && it.endVersion <= newVersion
                }.sortedWith(MigrationVersionComparator())

                // All migrations run inside one transaction, so their changes are committed
                // together at endTransaction. Returning before setTransactionSuccessful rolls them
                // back, and with them the version the helper sets after this call.
                beginTransaction()
                try {
                    // Ensure we can traverse all upgrade versions from the SQLiteDatabase
                    // previous version to the version number passed in.
                    if (newVersion - oldVersion != orderedMigrations.size) {
                        // On a count mismatch no migration runs and the version stays.
                        logger.d(LoggerMessage.UNANTICIPATED_MIGRATION_STRATEGIES_FOUND)
                        return
                    }

                    logger.d(LoggerMessage.MIGRATE_DATABASE_START, null, oldVersion, newVersion)

                    // 移行戦略を実行します。失敗した場合は残りの移行戦略をスキップします。
                    for (migration in orderedMigrations) {
                        val result = migration.migrate(this)
                        if (result is Result.Failure) {
                            logger.d(LoggerMessage.MIGRATION_STRATEGY_FAILURE, result.value)
                            return
                        }
                    }
                    setTransactionSuccessful()
                } finally {
                    endTransaction()
                }

                logger.d(LoggerMessage.MIGRATE_DATABASE_STOP, null, oldVersion, newVersion)
            } ?: logger.d(LoggerMessage.NULL_SQLITE_MXO_DB_UPGRADE)
        } catch (ex: Exception) {
            // Errors are logged rather than rethrown, so opening the database does not fail from
            // here.
            logger.error(ex)
        }
    }

    /**
     * 移行戦略を終了バージョン番号の昇順に並べ替えます。
     */
    private class MigrationVersionComparator : Comparator<Migration> {
        override fun compare(
            lhs: Migration,
            rhs: Migration
        ): Int {
            // Ties keep their list order because sortedWith is stable.
            return compareValues(lhs.endVersion, rhs.endVersion)
        }
    }
}
