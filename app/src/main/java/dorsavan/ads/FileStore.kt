package dorsavan.ads

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Reads a value from a file through a [StreamReader].
 * Reading is refused once the store has been closed.
 */
internal open class FileStore<T>(
    private val file: File,
    private val reader: StreamReader<T>
) : Closeable {
    private val closed = AtomicBoolean(false)

    open suspend fun read(): T {
        // Throws IllegalStateException once close has run.
        check(!closed.get()) { "This scope has already been closed." }
        try {
            return file.inputStream().use { reader.readFrom(it) }
        } catch (ex: FileNotFoundException) {
            // The file was missing; read it again only if it exists now.
        }
        if (file.exists()) {
            return file.inputStream().use { reader.readFrom(it) }
        }

        // A file still missing after the retry yields the reader's default value rather than an
        // exception.
        return reader.defaultValue
    }

    override fun close() {
        closed.set(true)
    }
}
