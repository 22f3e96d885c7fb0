/*
 * Okio sink that discards writes: write consumes byteCount bytes from the buffer, and skip throws
 * EOFException if fewer remain. Flush and close do nothing, and no timeout applies.
 */
package unnamed

import java.io.EOFException
import okio.Buffer
import okio.Sink
import okio.Timeout

class NullSink : Sink {
    @Throws(EOFException::class)
    override fun write(source: Buffer, byteCount: Long) {
        source.skip(byteCount)
    }

    override fun flush() {
    }

    override fun timeout(): Timeout {
        return Timeout.NONE
    }

    override fun close() {
    }
}
