/*
 * Checks the hashSHA256 and hashSHA512 String extensions on the input abc with two different
 * receivers, expecting 64 and 128 hex digits, the hex lengths of those digests.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import org.junit.Assert.assertEquals
import org.junit.Test

class HashUtilTest {
    @Test
    fun hashesTheInputAsHex() {
        assertEquals(
            "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            "".hashSHA256("abc")
        )
        assertEquals(
            "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a" +
                "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
            "ignored".hashSHA512("abc")
        )
    }
}
