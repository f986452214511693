/*
 * Regroups successive byte buffers into whole frames of frameSize bytes, holding any shorter tail
 * in pending until the next call; the result is the input itself, an empty buffer, or a new buffer
 * starting with the pending bytes.
 */
package audio.encode

import java.nio.ByteBuffer

class BufferRounder(private val frameSize: Int) {
    private val pending = ByteBuffer.allocateDirect(frameSize)

    /** @param buff 変更したくない場合はポジションは移動させないようにして */
    fun roundToFrames(buff: ByteBuffer): ByteBuffer {
        if (pending.position() == 0 && buff.remaining() % frameSize == 0) {
            return buff
        }
        if (pending.position() + buff.remaining() < frameSize) {
            pending.put(buff)
            return ByteBuffer.allocateDirect(0)
        }

        // With frameSize 4, 1 pending byte and 9 new bytes: remainder is 2 and edge is 7, so the
        // result has 8 bytes and 2 bytes stay pending.
        val remainder = (pending.position() + buff.remaining()) % frameSize
        val edge = buff.remaining() - remainder
        val corner = ByteBuffer.allocateDirect(pending.position() + edge)
        pending.flip()
        corner.put(pending)

        buff.limit(buff.position() + corner.remaining())
        corner.put(buff)
        corner.position(0)

        buff.limit(buff.position() + remainder)

        pending.clear()
        pending.put(buff)

        return corner
    }
}
