/*
 * Turns strings into Base64 AES-CBC ciphertext with PKCS5 padding, and back again. Both directions
 * derive a 32-byte key by hashing the passphrase with SHA-256 and use the same fixed 16-byte IV.
 * As a result, decrypt recovers only text that encrypt produced from the same passphrase, and
 * equal inputs always give equal ciphertext.
 */
package com.aldalin.gameraMobile.viewmodels

import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESCrypt {
    fun encrypt(key: String, value: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = generateKey(key)
        val iv = ByteArray(16) // 使用默认IV
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)
        val encrypted = cipher.doFinal(value.toByteArray())
        return Base64.encodeToString(encrypted, Base64.DEFAULT)
    }

    fun decrypt(key: String, encrypted: String): String {
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = generateKey(key)
        val iv = ByteArray(16) // 使用默认IV
        val ivSpec = IvParameterSpec(iv)
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
        // A wrong passphrase or corrupted input normally makes doFinal throw instead of returning
        // text.
        val decrypted = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))
        return String(decrypted)
    }

    private fun generateKey(key: String): SecretKeySpec {
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(key.toByteArray())
        return SecretKeySpec(digest.digest(), "AES")
    }
}
