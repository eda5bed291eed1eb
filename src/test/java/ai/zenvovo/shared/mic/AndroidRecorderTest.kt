/*
 * Tests the recorder from RecorderFactory under a shadowed AudioRecord. It records with a fake
 * microphone source and tries starting before initialize.
 */
package ai.zenvovo.shared.mic

import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AndroidRecorderTest {
    /**
     * Removes the fake source so it does not carry into another test.
     */
    @After
    fun clearSource() = ShadowAudioRecord.clearSource()

    @Test
    fun recordsTheMicrophoneAsLittleEndianPcmChunks() {
        // The microphone hands out the samples 1, -2, 3, -4, …, 3 per read.
        var next = 1
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                // Odd counts stay positive and even ones are negated.
                for (i in 0 until 3) audioData[offset + i] = (if (next % 2 == 1) next else -next).toShort().also { next++ }
                return 3
            }
        })
        val chunks = LinkedBlockingQueue<ByteArray>()
        val recorder = RecorderFactory(RuntimeEnvironment.getApplication()).createRecorder()
        // bufferSize 4 while the source returns 3 samples per read; the chunks below follow the
        // read size.
        recorder.initialize(SharedAudioConfig(bufferSize = 4, sampleRate = 16000))
        recorder.startRecording { chunks.add(it) }

        // Each read becomes one six-byte chunk, low byte first, so -2 (0xFFFE) is sent as -2, -1.
        assertArrayEquals(byteArrayOf(1, 0, -2, -1, 3, 0), chunks.poll(5, TimeUnit.SECONDS))
        assertArrayEquals(byteArrayOf(-4, -1, 5, 0, -6, -1), chunks.poll(5, TimeUnit.SECONDS))
        recorder.stopRecording(SharedStopOptions())
        // Waits out chunks already in flight, empties the queue, then checks that nothing more
        // arrives after stopRecording.
        Thread.sleep(100)
        chunks.clear()
        Thread.sleep(100)
        assertTrue(chunks.isEmpty())
        recorder.release()
    }

    @Test
    fun startingWithoutInitializeFailsWithTheInitializationCode() {
        val recorder = RecorderFactory(RuntimeEnvironment.getApplication()).createRecorder()
        val error = runCatching { recorder.startRecording {} }.exceptionOrNull()
        // The exception message is the error code constant itself.
        assertEquals(MicStreamException.AUDIO_RECORD_INITIALIZATION_ERROR, error?.message)
    }
}
