/*
 * Wraps one ByteBuffer, so data-class equality follows ByteBuffer.equals, which compares only the
 * remaining bytes.
 */
package recognition

import java.nio.ByteBuffer

internal data class VoiceDataParams(val buffer: ByteBuffer)
