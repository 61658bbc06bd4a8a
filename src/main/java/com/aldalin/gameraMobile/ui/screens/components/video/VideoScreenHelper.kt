package com.aldalin.gameraMobile.ui.screens.components.video

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.content.ContextCompat
import com.aldalin.gameraMobile.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object VideoScreenHelper {
    /**
     * Records into MediaStore, with audio only where RECORD_AUDIO is granted. A recording that
     * cannot start, or that ends in an error, reaches onError with video_recording_error.
     */
    @SuppressLint("MissingPermission")
    fun startRecording(
        context: Context,
        videoCapture: VideoCapture<Recorder>,
        onRecordingStarted: (Recording) -> Unit,
        onStatusUpdate: (VideoRecordEvent.Status) -> Unit,
        onFinalize: (Uri) -> Unit,
        onError: (String) -> Unit
    ) {
        val name = context.getString(
            R.string.video_file_name_template,
            SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        )
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis())
        }
        val outputOptions = MediaStoreOutputOptions.Builder(
            context.contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        ).setContentValues(contentValues).build()
        try {
            var pendingRecording = videoCapture.output.prepareRecording(context, outputOptions)
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED) {
                pendingRecording = pendingRecording.withAudioEnabled()
            }
            val recording = pendingRecording.start(ContextCompat.getMainExecutor(context)) { event ->
                when (event) {
                    is VideoRecordEvent.Status -> onStatusUpdate(event)
                    is VideoRecordEvent.Finalize -> if (event.hasError()) {
                        Log.e("VideoScreenHelper", "Recording failed: ${event.error}", event.cause)
                        onError(context.getString(R.string.video_recording_error, event.cause?.message ?: "${event.error}"))
                    } else {
                        onFinalize(event.outputResults.outputUri)
                    }
                }
            }
            onRecordingStarted(recording)
        } catch (e: Exception) {
            Log.e("VideoScreenHelper", "Recording could not start", e)
            onError(context.getString(R.string.video_recording_error, e.message ?: e.toString()))
        }
    }
}
