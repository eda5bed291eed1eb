/*
 * Finds the current zone, reusing a cached kotlinx zone while the JVM default zone id stays the
 * same, and rebuilds it when that id changes.
 */
package ai.zenvovo.shared.wird

import kotlinx.datetime.TimeZone

/**
 * Volatile, so a zone cached by one thread is visible to other threads.
 */
@Volatile private var cachedZone: CachedZone? = null

fun curTZ(): TimeZone {
    val id = java.util.TimeZone.getDefault().id
    val cur = cachedZone
    if (cur != null && cur.javaId == id) return cur.zone
    val zone = TimeZone.currentSystemDefault()
    cachedZone = CachedZone(id, zone)
    return zone
}

private class CachedZone(val javaId: String, val zone: TimeZone)
