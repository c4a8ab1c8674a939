package app.storage

/**
 * The column names of the `delayed_interactions` table.
 */
val columnNames = arrayOf(
    "_id",
    "site_key",
    "timestamp",
    "thinstance_uri",
    "touchpoint_uri",
    "interaction_uri",
    "properties",
    "customer_key",
    "customer_key_name",
    "device_information",
    "is_automatic",
    "interaction_type"
)

/**
 * Provides access to the statements that need to be executed for the create `table` operation.
 */
val createTableStatements: List<String> = listOf(
    "DROP TABLE IF EXISTS delayed_interactions;",
    """
        |CREATE TABLE delayed_interactions (
        |    _id INTEGER PRIMARY KEY AUTOINCREMENT,
        |    site_key TEXT COLLATE LOCALIZED NOT NULL DEFAULT '~~SITEKEY~~',
        |    timestamp INTEGER COLLATE LOCALIZED NOT NULL DEFAULT 0,
        |    thinstance_uri TEXT COLLATE LOCALIZED NOT NULL DEFAULT '~~THINSTANCE~~',
        |    touchpoint_uri TEXT COLLATE LOCALIZED NOT NULL DEFAULT '~~TOUCHPOINT~~',
        |    interaction_uri TEXT COLLATE LOCALIZED NOT NULL DEFAULT '',
        |    properties TEXT COLLATE LOCALIZED,
        |    customer_key TEXT COLLATE LOCALIZED,
        |    customer_key_name TEXT COLLATE LOCALIZED,
        |    device_information TEXT COLLATE LOCALIZED NOT NULL,
        |    is_automatic INTEGER COLLATE LOCALIZED NOT NULL DEFAULT 0,
        |    interaction_type TEXT COLLATE LOCALIZED NOT NULL DEFAULT ''
        |);
    """.trimMargin()
)
