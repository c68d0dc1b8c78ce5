/*
 * Encrypts strings, and decrypts hex text, with one AES/CBC cipher built from fixed key and iv
 * constants; bytesToHex turns the bytes from encrypt into the hex form that decrypt reads back.
 */
package com.belvetec.ang

import android.content.Context
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

// AES/CBC/PKCS5Padding with the key and iv the backend shares.
class MCrypt(context: Context) {
    private fun cipher(mode: Int) = Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
        init(mode, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(IV.toByteArray()))
    }

    fun encrypt(text: String): ByteArray = cipher(Cipher.ENCRYPT_MODE).doFinal(text.toByteArray())

    fun decrypt(hex: String): ByteArray {
        val h = hex.trim()
        // Each pair of hex digits becomes one byte, so "0aff" gives 10 and -1; an odd last digit
        // is dropped, and a non-hex pair throws NumberFormatException.
        return cipher(Cipher.DECRYPT_MODE).doFinal(ByteArray(h.length / 2) { h.substring(it * 2, it * 2 + 2).toInt(16).toByte() })
    }

    companion object {
        private const val KEY = "fzB3lv3t3cK3y16!"
        private const val IV = "fzIv2026belvetec"

        /**
         * Masking with 0xff makes negative bytes print as two digits: -1 gives "ff", and 10 gives
         * "0a".
         */
        fun bytesToHex(bytes: ByteArray): String =
            bytes.joinToString("") { (it.toInt() and 0xff).toString(16).padStart(2, '0') }
    }
}
