package app.audio

import java.nio.BufferOverflowException
import java.nio.ByteBuffer

/** RingBuffer using a ByteBuffer as backing store. */
class RingBuffer private constructor(
    // Buffer holding writer data, reader uses a read-only view with its own position.
    private val buffer: ByteBuffer
) {
    /**
     * Number of unread bytes; writes add to it, reads and forward seeks subtract, backward seeks
     * add back.
     */
    private var size = 0
    /**
     * Set when the writer first restarts from position 0 and never cleared; lets a backward seek
     * reach bytes past the write position.
     */
    private var wrapped = false
    val reader = Reader(buffer)

    /** Creates ring buffers. */
    companion object Factory {
        /** Allocates a direct backing buffer of [size] bytes. */
        fun allocate(size: Int): RingBuffer {
            return wrap(
                ByteBuffer.allocateDirect(size).apply { rewind() }
            )
        }

        /** Uses [byteBuffer] as backing store. */
        fun wrap(byteBuffer: ByteBuffer): RingBuffer {
            return RingBuffer(byteBuffer)
        }
    }

    /**
     * Reads data from the ring buffer through a read-only view of the backing buffer.
     */
    inner class Reader(
        private val buffer: ByteBuffer
    ) {
        /**
         * Shares content with the writer's buffer but keeps its own position and limit.
         */
        private val readView = buffer.asReadOnlyBuffer()
        /**
         * Equal positions mean empty when nothing is unread (reader behind) and full otherwise.
         */
        private fun isBehind(p1: Int, p2: Int, fill: Boolean): Boolean {
            return if (p1 == p2) !fill
            else p1 < p2
        }
        /** Returns the range of offsets from the read position that the reader may seek to. */
        fun computeRange(
            readBuffer: ByteBuffer,
            poolBuffer: ByteBuffer,
            wrapped: Boolean,
            isDataAvailable: Boolean
        ): IntRange {
            // Capacity 10, write at 7, read at 3: range -3..4, or -6..4 once wrapped. Read at 6,
            // write at 2: -4..6.
            return if (isBehind(readBuffer.position(), poolBuffer.position(), isDataAvailable)) {
                val p1 = readBuffer.position() + if (wrapped) poolBuffer.remaining() else 0
                IntRange(-p1, poolBuffer.position() - readBuffer.position())
            }
            else IntRange(-(readBuffer.position() - poolBuffer.position()), readBuffer.remaining() + poolBuffer.position())
        }
        private fun clampPosition(
            offset: Int,
            reader: ByteBuffer,
            buffer: ByteBuffer,
            wrapped: Boolean,
            fill: Boolean
        ): Int {
            val range = computeRange(
                reader,
                buffer,
                wrapped,
                fill
            )
            // The result may be negative or past the capacity; seek wraps it.
            return when {
                // clamp the offset to the range and make it absolute
                offset < range.first -> range.first + reader.position()
                offset > range.last -> range.last + reader.position()
                else -> offset + reader.position()
            }
        }
        /**
         * Copies up to the unread byte count into [dest] without moving its position
         * and returns the number of bytes copied.
         */
        fun read(dest: ByteBuffer): Int {
            return if (size > 0) {
                val readEnd: Int
                synchronized(buffer) {
                    // Read no more than is stored and no more than fits into the destination.
                    readEnd = size.coerceAtMost(dest.remaining())
                    // dest keeps this reduced limit, so afterwards its remaining() equals the
                    // bytes copied.
                    dest.limit(dest.position() + readEnd)
                }

                val initLimit = dest.remaining()
                val nextBoundary = readView.position() + dest.remaining()
                dest.mark()

                // Capacity 8, read at 6, 5 bytes: 2 come from the end, 3 from position 0, leaving
                // the reader at 3.
                if (nextBoundary > readView.capacity()) {
                    // Read till the end of the buffer.
                    dest.put(readView)
                    // Continue from position 0 with the rest.
                    readView.position(0).limit(dest.remaining())
                    dest.put(readView)
                }
                else {
                    readView.limit(nextBoundary)
                    dest.put(readView)
                }
                dest.reset()
                readView.limit(readView.capacity())
                synchronized(buffer) { size -= initLimit }
                initLimit
            }
            else 0
        }

        /**
         * [seek] moves the read position by [offset], clamped to the readable range,
         * wrapping around the buffer ends, and adjusts the unread byte count.
         * @param offset offset from the current read position
         */
        fun seek(offset: Int) {
            synchronized(buffer) {
                val abs = clampPosition(
                    offset,
                    readView,
                    buffer,
                    wrapped,
                    size > 0
                )
                // Positive diff skips unread bytes; negative makes bytes unread again.
                val diff = abs - readView.position()
                when {
                    abs < 0 -> {
                        // Wrap back from the end of the buffer.
                        readView.position(readView.capacity() + abs)
                    }
                    abs > readView.capacity() -> {
                        readView.position(abs - readView.capacity())
                    }
                    else -> {
                        readView.position(abs)
                    }
                }
                size -= diff
            }
        }
    }

    /**
     * Writes all remaining bytes of [src] without moving its position
     * and returns the number of bytes written.
     */
    fun write(src: ByteBuffer): Int {
        // An empty source writes nothing, even into a full buffer.
        if (src.limit() == src.position()) return 0
        if (buffer.capacity() < src.remaining()) throw BufferOverflowException()
        // Stored bytes may not exceed the capacity.
        return synchronized(buffer) {
        if (size + src.remaining() > buffer.capacity()) throw IndexOutOfBoundsException()
        if (buffer.remaining() >= src.remaining()) {
            val hold = src.remaining()
            synchronized(buffer) {
                // mark and reset return src to its starting position for the caller.
                src.mark()
                buffer.put(src)
                size += hold
                src.reset()
            }
            hold
        }
        // Data does not fit before the end of the buffer: write the rest from position 0.
        else {
            val hold = src.remaining()
            val last = src.limit()
            // Capacity 8, write at 6, 5 bytes: 2 go to the end, 3 from position 0, leaving the
            // writer at 3.
            src.limit(src.position() + buffer.remaining())
            synchronized(buffer) {
                src.mark()
                buffer.put(src)
                buffer.position(0)
                // restore "last" as limit
                src.limit(last)
                buffer.put(src)
                size += hold
                src.reset()
                wrapped = true
            }
            hold
        }
        }
    }
}
