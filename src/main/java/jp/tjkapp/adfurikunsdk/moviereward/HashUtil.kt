/*
 * String extension functions that pass input to HashUtils for SHA-512 or SHA-256 hashing.
 */
package jp.tjkapp.adfurikunsdk.moviereward

fun String.hashSHA512(input: String): String {
    return HashUtils.sha512(input)
}

fun String.hashSHA256(input: String): String {
    return HashUtils.sha256(input)
}
