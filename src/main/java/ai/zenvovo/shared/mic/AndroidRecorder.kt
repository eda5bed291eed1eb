/*
 * Captures mono 16-bit PCM from the Android microphone and passes it to a callback as
 * little-endian byte chunks. Callers run initialize, then startRecording, then stopRecording or
 * release. initialize builds the AudioRecord and may start Bluetooth SCO, and startRecording
 * launches a read loop on a background coroutine. stopRecording and release share this object's
 * lock with each read, so the recorder is never stopped or freed in the middle of a read.
 */
package ai.zenvovo.shared.mic

import ai.zenvovo.shared.app.Loggable
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import android.media.audiofx.AutomaticGainControl
import android.media.audiofx.NoiseSuppressor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AndroidRecorder(private val context: Context) : Recorder, Loggable {
    /**
     * Volatile because the read loop on a Default-dispatcher thread checks these fields while
     * other threads clear them.
     */
    @Volatile private var audioRecord: AudioRecord? = null
    @Volatile private var isRecording: Boolean = false
    private var bufferSize = 0
    private var audioManager: AudioManager? = null
    /**
     * Set only when initialize started SCO, so release stops SCO only in that case.
     */
    private var wasBluetoothScoRequested = false
    private val coroutineScope = CoroutineScope(Dispatchers.Default)

    @Throws(RecorderInitializationException::class)
    override fun initialize(config: SharedAudioConfig) {
        // Frees any recorder left from an earlier initialize before building a new one.
        audioRecord?.release()

        // Defaults are 44100 Hz and 8192 samples; the AudioRecord gets twice that in bytes, 16384.
        val sampleRate = config.sampleRate ?: 44100
        bufferSize = config.bufferSize ?: 8192

        audioRecord =
                AudioRecord(
                        MediaRecorder.AudioSource.VOICE_RECOGNITION,
                        sampleRate,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        bufferSize * 2
                ).apply {
                    // A recorder that failed to initialize is freed and cleared, so startRecording
                    // finds no recorder and throws.
                    if (!isInitialized) {
                        release()
                        audioRecord = null
                        throw RecorderInitializationException()
                    }
                }

        // Initialize AudioManager for Bluetooth SCO control
        audioManager =
                context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // Start Bluetooth SCO if Bluetooth is enabled
        if (audioManager != null && bluetoothAdapter != null && bluetoothAdapter.isEnabled) {
            audioManager?.startBluetoothSco()
            wasBluetoothScoRequested = true
        }
    }

    @Throws(RecorderInitializationException::class)
    override fun startRecording(onAudioData: (ByteArray) -> Unit) {
        val record = audioRecord
        if (record?.isInitialized != true) {
            throw RecorderInitializationException()
        }

        isRecording = true
        record.startRecording()

        // Each built-in effect the device offers is created and switched off, so the callback gets
        // unprocessed input.
        AcousticEchoCanceler.create(record.audioSessionId)?.apply {
            enabled = false
        }
        AutomaticGainControl.create(record.audioSessionId)?.apply {
            enabled = false
        }
        NoiseSuppressor.create(record.audioSessionId)?.apply {
            enabled = false
        }
        coroutineScope.launch {
            val buffer = ShortArray(bufferSize)
            // Ends once stopRecording clears isRecording or audioRecord. A read holds the lock, so
            // stopRecording and release wait for it before they stop and free the recorder.
            while (isRecording && audioRecord != null) {
                val readSize = synchronized(this@AndroidRecorder) { audioRecord?.read(buffer, 0, buffer.size) } ?: 0
                if (readSize > 0) {
                    // Each sample becomes two bytes, low byte first, so a read of 8192 samples
                    // yields a 16384-byte array.
                    val byteBuffer = java.nio.ByteBuffer.allocate(readSize * 2)
                    byteBuffer.order(java.nio.ByteOrder.LITTLE_ENDIAN)
                    byteBuffer.asShortBuffer().put(buffer, 0, readSize)
                    val audioData = byteBuffer.array()
                    onAudioData(audioData)
                }
            }
        }
    }

    @Synchronized
    override fun stopRecording(options: SharedStopOptions) {
        // Cleared first so the read loop exits after its current read; the method's lock makes it
        // wait for that read.
        isRecording = false
        val record = audioRecord?.takeIf { it.isInitialized } ?: return
        record.stop()
        record.release()
        audioRecord = null
    }

    @Synchronized
    override fun release() {
        audioRecord?.apply {
            release()
            audioRecord = null
        }

        audioManager?.apply {
            if (wasBluetoothScoRequested) {
                stopBluetoothSco()
                wasBluetoothScoRequested = false
            }
            audioManager = null
        }
    }
}
