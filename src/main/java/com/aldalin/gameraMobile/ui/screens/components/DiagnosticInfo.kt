package com.aldalin.gameraMobile.ui.screens.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyManager
import com.aldalin.gameraMobile.BuildConfig
import com.aldalin.gameraMobile.R
import com.aldalin.gameraMobile.network.RetrofitClient
import com.aldalin.gameraMobile.utils.showToastSafely
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the diagnostic report (app, device, network, and whether the activation API answers) and
 * hands it to onResult on the main thread.
 */
suspend fun loadDiagnosticInfo(context: Context, onResult: (String) -> Unit) {
    val report = buildString {
        appendLine(context.getString(R.string.diagnostic_app_info))
        appendLine(context.getString(R.string.diagnostic_app_version_name, BuildConfig.VERSION_NAME))
        appendLine(context.getString(R.string.diagnostic_app_version_code, BuildConfig.VERSION_CODE))
        appendLine(context.getString(R.string.diagnostic_device_brand, Build.BRAND))
        appendLine(context.getString(R.string.diagnostic_device_model, Build.MODEL))
        appendLine(context.getString(R.string.diagnostic_android_version, Build.VERSION.RELEASE))
        appendLine(context.getString(R.string.diagnostic_api_level, Build.VERSION.SDK_INT))
        appendLine()
        appendLine(context.getString(R.string.diagnostic_network_info))
        appendLine(context.getString(R.string.diagnostic_network_type, networkType(context)))
        val operator = (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperatorName
        appendLine(context.getString(R.string.diagnostic_network_operator,
            operator?.takeIf { it.isNotBlank() } ?: context.getString(R.string.diagnostic_network_operator_unknown)))
        appendLine()
        appendLine(context.getString(R.string.diagnostic_api_status))
        try {
            val connection = URL(RetrofitClient.BASE_URL).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            val code = try { connection.responseCode } finally { connection.disconnect() }
            appendLine(context.getString(R.string.diagnostic_api_accessible))
            append(context.getString(R.string.diagnostic_api_response_code, code))
        } catch (e: Exception) {
            append(context.getString(R.string.diagnostic_api_not_accessible, e.message ?: e.toString()))
        }
    }
    withContext(Dispatchers.Main) { onResult(report) }
}

private fun networkType(context: Context): String {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
    return context.getString(when {
        capabilities == null -> R.string.diagnostic_network_type_none
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> R.string.diagnostic_network_type_wifi
        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> R.string.diagnostic_network_type_mobile
        else -> R.string.diagnostic_network_type_none
    })
}

/**
 * Puts the report on the clipboard and toasts copiedMessage.
 */
fun copyDiagnosticInfo(context: Context, diagnosticInfo: String, copiedMessage: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("Diagnostic info", diagnosticInfo))
    context.showToastSafely(copiedMessage)
}
