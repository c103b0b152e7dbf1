package codec

/**
 * Decoder of the bundled client config (flash.ovpn). The asset ships plain, so the bytes pass
 * through unchanged.
 */
object OvpnDecoder {
    fun decode(bytes: ByteArray): ByteArray {
        return bytes
    }
}
