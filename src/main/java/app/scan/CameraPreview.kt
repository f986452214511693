/*
 * Opens a camera when the preview surface appears, sets its focus and orientation, sizes and
 * starts the preview when the surface changes, and releases it when the surface goes away. The
 * three SurfaceHolder callbacks arrive in that order and share the nullable camera field. Preview
 * frames return through onPreviewFrame, which throttles them and passes one in eleven to the
 * listener.
 */
package app.scan

import android.hardware.Camera
import android.view.SurfaceHolder
import java.io.IOException
import java.util.Collections
import java.util.Comparator
import kotlin.math.abs

class CameraPreview : SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null
    var listener: QrCodeReadListener? = null

    /**
     * Counts the frames skipped since the last delivery, and onPreviewFrame resets it to 0.
     */
    private var frameCount = 0

    private class PreviewSizeComparator(private val targetWidth: Int, private val targetHeight: Int) : Comparator<Camera.Size> {

        /**
         * Manhattan distance between a size and the target: for a 1080x1920 target, a 1920x1080
         * size scores 840+840=1680.
         */
        private fun distanceTo(size: Camera.Size): Int {
            return abs(targetWidth - size.width) + abs(targetHeight - size.height)
        }

        override fun compare(lhs: Camera.Size, rhs: Camera.Size): Int {
            return distanceTo(lhs) - distanceTo(rhs)
        }

    }

    /**
     * Picks the supported size with the smallest distance. Collections.min throws
     * NoSuchElementException on an empty list, and on a tie it keeps the earlier element.
     */
    private fun chooseClosestSize(choices: List<Camera.Size?>, targetWidth: Int, targetHeight: Int): Camera.Size {
        return Collections.min(choices, PreviewSizeComparator(targetWidth, targetHeight)) as Camera.Size
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        // Frames that arrive while the count is 0 through 9 are dropped, so the 11th call delivers
        // and resets. One frame in eleven reaches the listener.
        if (frameCount < 10) {
            ++frameCount
        } else {
            listener?.onRead(data, camera)
            frameCount = 0
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        this.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK)

        this.camera?.run {
            try {
                val p = this.parameters
                // Continuous-picture focus is preferred, then continuous-video, then macro; a camera
                // with none of them keeps its own focus mode.
                if (p.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    p.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                } else if (p.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    p.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
                } else if (p.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                    p.focusMode = Camera.Parameters.FOCUS_MODE_MACRO
                }
                this.parameters = p
                this.setDisplayOrientation(90)
                this.setPreviewDisplay(holder)
                this.setPreviewCallback(this@CameraPreview)
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        this.camera?.run {
            val params = this.parameters
            val sizes = this.parameters.supportedPreviewSizes
            val size = chooseClosestSize(sizes, width, height)
            params.setPreviewSize(size.width, size.height)
            this.parameters = params
            this.startPreview()
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        this.camera?.run {
            // Clearing the callback before release stops frames from reaching the listener after
            // the camera is gone.
            this.setPreviewCallback(null)
            this.stopPreview()
            this.release()
        }
        this.camera = null
    }

    companion object
}
