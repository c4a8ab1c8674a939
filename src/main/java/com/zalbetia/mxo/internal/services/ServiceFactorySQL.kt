/*
 * Opens a writable SQLite database for the SQL_WRITEABLE_DATABASE key. It goes through a
 * DatabaseHelper that receives the locator's Context, the shared schema, the migrations obtained
 * from the locator, and a logger. With no Context in the locator, null is returned and no helper
 * is built.
 */
package com.zalbetia.mxo.internal.services

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySQL.SQL_WRITEABLE_DATABASE
import app.db.DatabaseHelper
import app.db.migrations
import app.db.schema
import app.logging2.Logger2

internal class ServiceFactorySQL(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    private fun getWriteableDatabase(): SQLiteDatabase? {
        return if (serviceLocator == null) {
            null
        } else {
            val context = serviceLocator.locate(PHONE_CONFIGURATION_CONTEXT) as? Context
            if (context == null) {
                null
            } else {
                val logger = (serviceLocator.locate(COMMON_LOGGER) as? Logger2) ?: Logger2.DEFAULT
                val dbHelper = DatabaseHelper(
                    context = context, schema = schema, migrations = serviceLocator.migrations, logger = logger)
                // Reading writableDatabase here means the database handle is obtained while create
                // runs. The helper itself is not kept by this factory, and every call builds a new
                // one.
                dbHelper.writableDatabase
            }
        }
    }

    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeySQL) {
        SQL_WRITEABLE_DATABASE -> getWriteableDatabase()
        null -> null
    }
}
