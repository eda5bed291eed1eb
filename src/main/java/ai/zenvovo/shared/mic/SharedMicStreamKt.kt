/*
 * Helpers for SharedMicStream: a decibel volume from 16-bit little-endian PCM, plus the JSON text
 * for START_STREAM and END_STREAM.
 */
@file:JvmName("SharedMicStreamKt")

package ai.zenvovo.shared.mic

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put
import kotlin.math.log10
import kotlin.math.sqrt

/**
 * Calculates the volume (root mean square, in decibels) of the audio data.
 */
internal fun calculateVolume(data: ByteArray): Double {
    if (data.size < 2) return 0.0
    var sum = 0.0
    for (i in 0 until data.size - 1 step 2) {
        // The high byte keeps its sign and the low byte is masked to unsigned; bytes [0x00, 0x80]
        // give -32768.
        val sample = ((data[i + 1].toInt() shl 8) or (data[i].toInt() and 0xFF)).toDouble()
        sum += sample * sample
    }
    // An odd trailing byte is skipped by both the loop and the integer division.
    val rms = sqrt(sum / (data.size / 2))
    // Silence gives rms 0, so log10 returns negative infinity and the result is clamped to 0.0;
    // rms 10 gives 20 dB.
    return (20 * log10(rms)).coerceAtLeast(0.0)
}

internal fun startStreamJson(config: SharedClientConfig): String = buildJsonObject {
    put("event", "START_STREAM")
    put("data", Json.encodeToJsonElement(config))
}.toString()

internal fun endStreamJson(): String = buildJsonObject {
    put("event", "END_STREAM")
}.toString()
