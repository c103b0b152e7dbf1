package codec

/**
 * Decoder of the bundled assets (e.g. vpslist.json). The assets ship plain, so the bytes pass
 * through unchanged.
 */
object Decoder {
    fun decode(bytes: ByteArray): ByteArray {
        return bytes
    }
}
