/*
 * Always returns null, so callers get no default DriverFactory from here.
 */
package ai.zenvovo.shared

fun getDefaultDriverFactory(): DriverFactory? {
    return null
}
