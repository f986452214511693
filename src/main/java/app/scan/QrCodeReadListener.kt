package app.scan

import android.hardware.Camera

/**
 * Receives each preview frame that CameraPreview captures, for QR code reading.
 */
interface QrCodeReadListener {
    fun onRead(data: ByteArray, camera: Camera)
}
