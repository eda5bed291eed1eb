package ai.zenvovo.shared

/**
 * Always null on Android, because DriverFactory needs a Context, so callers must build one
 * themselves.
 */
actual fun getDefaultDriverFactory(): DriverFactory? {
    return null
}
