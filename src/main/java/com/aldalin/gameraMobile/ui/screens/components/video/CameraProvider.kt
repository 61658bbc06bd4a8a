package com.aldalin.gameraMobile.ui.screens.components.video

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.aldalin.gameraMobile.utils.latestMediaUri
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Suspends until the process camera provider is ready.
 */
suspend fun Context.getCameraProvider(): ProcessCameraProvider = suspendCoroutine { continuation ->
    val future = ProcessCameraProvider.getInstance(this)
    future.addListener({
        try {
            continuation.resume(future.get())
        } catch (e: Exception) {
            continuation.resumeWithException(e.cause ?: e)
        }
    }, ContextCompat.getMainExecutor(this))
}

/**
 * The newest video in MediaStore, or null when there is none.
 */
fun getLatestVideoUri(context: Context): Uri? =
    latestMediaUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
