/*
 * sha512 and sha256 each pass an algorithm name to digest, which hashes the bytes in one call and
 * writes each byte as two hex digits, -1 as ff.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import java.security.MessageDigest

/**
 * Lower-case hex digests of a string's UTF-8 bytes.
 */
object HashUtils {
    fun sha512(input: String): String {
        return digest("SHA-512", input)
    }

    fun sha256(input: String): String {
        return digest("SHA-256", input)
    }

    private fun digest(algorithm: String, input: String): String {
        return MessageDigest.getInstance(algorithm).digest(input.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
