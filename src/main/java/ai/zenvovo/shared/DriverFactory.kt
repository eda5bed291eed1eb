/*
 * Builds SQLDelight Android drivers for the shared Database schema, bound to an Android Context,
 * optionally switching each connection to write-ahead logging.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.data.Database

import android.content.Context

import androidx.sqlite.db.SupportSQLiteDatabase

import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver

class DriverFactory(private val context: Context) {

    /**
     * Creates an Android-specific SQL driver.
     */
    fun createDriver(dbName: String, isWalEnabled: Boolean): SqlDriver {
        return AndroidSqliteDriver(
            Database.Schema,
            context,
            dbName,
            callback = object : AndroidSqliteDriver.Callback(Database.Schema) {
                override fun onConfigure(db: SupportSQLiteDatabase) {
                    // When WAL is off, the connection keeps SQLite's default journal and sync
                    // settings.
                    if (isWalEnabled) {
                        db.enableWriteAheadLogging()
                        // FULL syncs the WAL on every commit, trading write speed for durability
                        // after power loss.
                        db.execSQL("PRAGMA synchronous = FULL")
                    }
                }
            },
            // 100 MiB cursor window
            windowSizeBytes = 104857600L,
        )
    }
}
