/*
 * Exposes the storage module's table-creation statements as the schema SQL list.
 */
package app.db

import app.storage.createTableStatements

internal val schema: List<String> get() = createTableStatements
