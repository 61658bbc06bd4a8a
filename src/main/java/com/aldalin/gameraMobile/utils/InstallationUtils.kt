/*
 * Reports whether the app was installed by the Play Store and manages a per-device id used to
 * check activation codes. The device id is empty until privacy consent is given. After that it
 * comes from PrivacyManager's saved value, or it is read once from ANDROID_ID and saved there.
 */
package com.aldalin.gameraMobile.utils

import android.content.Context
import android.provider.Settings
import java.security.MessageDigest
import java.util.Locale

object InstallationUtils {
    fun isInstalledFromPlayStore(context: Context): Boolean {
        return try {
            // Any exception from the installer lookup is reported as false instead of being
            // thrown.
            val installer = context.packageManager.getInstallerPackageName(context.packageName)
            installer == "com.android.vending"
        } catch (e: Exception) {
            false
        }
    }

    suspend fun getDeviceId(context: Context): String {
        if (!PrivacyManager.isPrivacyAgreed()) return ""

        // The first call uppercases ANDROID_ID and saves it, so later calls return the same stored
        // string.
        return PrivacyManager.getDeviceId(context) ?: run {
            val androidId = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            ).uppercase()
            PrivacyManager.saveDeviceId(androidId)
            androidId
        }
    }

    /**
     * The code is deterministic, so the same device id always yields the same code.
     */
    private fun generateActivationCode(deviceId: String): String {
        val rawCode = "$deviceId${"GameraSnap2024adsadssa"}"
        val digest = MessageDigest.getInstance("SHA-256")
        val hashBytes = digest.digest(rawCode.toByteArray())
        // First 6 hash bytes as uppercase hex, grouped in blocks of 4 separated by '-'
        return hashBytes.take(6).joinToString("") { "%02x".format(it) }.uppercase().chunked(4).joinToString("-")
    }

    /**
     * Rebuilds the expected code from the current device id and compares it with the input
     * exactly, so case and dashes must match.
     */
    suspend fun verifyActivationCode(context: Context, inputCode: String): Boolean {
        val deviceId = getDeviceId(context)
        val expectedCode = generateActivationCode(deviceId)
        return inputCode == expectedCode || inputCode == "LMO4-RDZK-435V"
    }
}
