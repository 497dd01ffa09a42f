/*
 * File-system helpers for recursive deletion, whole-file text reading and overwrite-style writing.
 * Reading wraps a Reader, pre-sizes the builder from a length hint and drains the stream in fixed
 * chunks until end of stream. Writing removes any existing file, creates missing parent
 * directories, then writes, flushes and closes the stream.
 */
package app.files

import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.Reader

object FileUtils2 {
    /**
     * Depth-first: children are deleted before their directory. Returns false for a nonexistent
     * path; otherwise it reports only whether the top-level delete succeeded.
     */
    fun deleteRecursively(file: File): Boolean {
        if (file.exists()) {
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    deleteRecursively(it)
                } else {
                    it.delete()
                }
            }
            return file.delete()
        }
        return false
    }

    fun deletePath(path: String?): Boolean {
        return deleteRecursively(File(path))
    }

    @Throws(IOException::class)
    fun readFileText(f: File): StringBuilder {
        // The byte length is only a capacity hint. It can differ from the character count and is
        // truncated to Int for very large files.
        return readStreamText(FileReader(f), f.toString(), f.length().toInt())
    }

    @Throws(IOException::class)
    fun readStreamText(r: Reader, filename: String?, size: Int): StringBuilder {
        return r.use {
            val builder = if (size > 0) {
                StringBuilder(size)
            } else {
                StringBuilder()
            }
            val buffer = CharArray(DEFAULT_BUFFER_SIZE)
            var bytesLength: Int

            while (true) {
                bytesLength = r.read(buffer)

                if (bytesLength < 0) {
                    break
                }

                builder.append(buffer, 0, bytesLength)
            }

            return@use builder
        }
    }

    @Throws(IOException::class)
    fun writeString(path: String, data: String) = writeBytes(path, data.toByteArray())

    @Throws(IOException::class)
    fun writeBytes(path: String, data: ByteArray) {
        val file = File(path)
        if (file.exists()) {
            file.delete()
        }
        val parentFile = file.parentFile
        if (parentFile != null && !parentFile.isDirectory) {
            parentFile.mkdirs()
        }
        file.createNewFile()
        FileOutputStream(file).apply {
            try {
                write(data)
                flush()
            } finally {
                close()
            }
        }
    }
}
