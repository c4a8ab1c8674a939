package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * SQLite database codes (DATABASE 6xx). The migration codes take the old and new versions.
 */
enum class LoggerMessage(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    CREATE_SQLITE_MXO_DB(
        "Creating the MXO SQLite database.",
        600,
        LogLevel.DEBUG,
        Component.DATABASE
    ),
    CREATE_COMPLETE_SQLITE_MXO_DB(
        "Created the MXO SQLite database.",
        601,
        LogLevel.DEBUG,
        Component.DATABASE
    ),
    NULL_SQLITE_MXO_DB_ONCREATE(
        "The MXO SQLite database was null on create.",
        602,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    NULL_SQLITE_MXO_DB_UPGRADE(
        "The MXO SQLite database was null on upgrade.",
        603,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    SQLITE_MXO_DB_ONCREATE_ERROR(
        "There was an error creating the MXO SQLite database.",
        604,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    MIGRATE_DATABASE_START(
        "Migrating the MXO SQLite database from version %s to %s.",
        605,
        LogLevel.DEBUG,
        Component.DATABASE
    ),
    MIGRATE_DATABASE_STOP(
        "Migrated the MXO SQLite database from version %s to %s.",
        606,
        LogLevel.DEBUG,
        Component.DATABASE
    ),
    MIGRATION_STRATEGY_FAILURE(
        "A database migration strategy failed.",
        607,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    UNANTICIPATED_MIGRATION_STRATEGIES_FOUND(
        "The database migration strategies do not match the versions; no migration was run.",
        608,
        LogLevel.ERROR,
        Component.DATABASE
    ),
    ERROR_PERFORMING_INSERT(
        "There was an error inserting a row into the MXO SQLite database.",
        609,
        LogLevel.ERROR,
        Component.DATABASE
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
