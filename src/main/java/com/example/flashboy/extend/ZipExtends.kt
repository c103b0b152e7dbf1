/*
 * GZIP round trip for in-memory byte arrays: zipData compresses, and unZipData restores the
 * original bytes.
 */
package com.example.flashboy.extend

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

//解压数据
@Throws(IOException::class)
fun ByteArray.unZipData(): ByteArray {
    return ByteArrayOutputStream().use { out ->
        val input = GZIPInputStream(ByteArrayInputStream(this))
        input.use {
            it.copyTo(out)
        }
        out.toByteArray()
    }
}

//压缩数据
@Throws(IOException::class)
fun ByteArray.zipData(): ByteArray {
    return ByteArrayOutputStream().use { out ->
        val zip = GZIPOutputStream(out)
        zip.write(this)
        // Closing writes the GZIP trailer into out, so it must happen before toByteArray.
        zip.close()
        out.toByteArray()
    }
}
