/*
 * Opens one Database over a driver from the factory and hands it out until closed. initDB creates
 * the driver and database under a mutex, so concurrent callers share one instance. db and dbOrNull
 * read the volatile field first and take the lock only when it is null.
 */
package ai.zenvovo.shared

import ai.zenvovo.shared.app.getAllMessages
import ai.zenvovo.shared.data.Database

import app.cash.sqldelight.db.SqlDriver

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class DBManager(
    private val driverFactory: DriverFactory
) {

    @Volatile
    private var driver: SqlDriver? = null

    @Volatile
    private var db: Database? = null

    private val initMutex = Mutex()

    val isInit: Boolean
        get() = db != null

    fun dbOrNull(): Database? {
        val snapshot = db
        if (snapshot != null) {
            return snapshot
        }

        // Taking the lock makes this wait for an initDB already in progress, then return its
        // result or null.
        return runBlocking {
            initMutex.withLock {
                db
            }
        }
    }

    fun db(): Database {
        val database = dbOrNull()
        if (database != null) {
            return database
        }

        // Reports whether a driver exists, e.g. "Database not initialized (driver=null)".
        val driverState = if (driver != null) "open" else "null"
        throw IllegalStateException("Database not initialized (driver=$driverState)")
    }

    fun initDB(dbName: String, isWalEnabled: Boolean): Database {
        val initialized = db
        if (initialized != null) {
            return initialized
        }

        return runBlocking {
            initMutex.withLock {
                // Second check under the lock: a caller that lost the race finds db set and
                // creates no second driver.
                if (db == null) {
                    val sqlDriver = driverFactory.createDriver(dbName, isWalEnabled)
                    driver = sqlDriver
                    val createdDb = createDatabase(sqlDriver)
                    try {
                        createdDb.transaction {
                            // Empty transaction; a failure here is reported as a schema init failure.
                        }
                    } catch (e: Throwable) {
                        // db stays null here, so a later initDB call starts over with a fresh
                        // driver.
                        driver = null
                        runCatching { sqlDriver.close() }
                        throw RuntimeException("SCHEMA_INIT_FAILED: ${e.getAllMessages()}", e)
                    }
                    db = createdDb
                }
                db!!
            }
        }
    }

    fun closeDB() {
        // Clearing db first makes isInit false even if close throws; finally clears driver in both
        // cases.
        db = null
        try {
            driver?.close()
        } finally {
            driver = null
        }
    }
}
