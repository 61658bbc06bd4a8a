package com.aldalin.gameraMobile.utils

import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.result.IntentSenderRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private const val NEWEST_FIRST = "${MediaStore.MediaColumns.DATE_ADDED} DESC"

private class DatedMedia(val file: MediaStoreFile, val dateAdded: Long)

private fun queryMedia(context: Context, collection: Uri, isVideo: Boolean): List<DatedMedia> {
    val projection = arrayOf(
        MediaStore.MediaColumns._ID,
        MediaStore.MediaColumns.DISPLAY_NAME,
        MediaStore.MediaColumns.MIME_TYPE,
        MediaStore.MediaColumns.DATE_ADDED
    )
    val items = mutableListOf<DatedMedia>()
    context.contentResolver.query(collection, projection, null, null, NEWEST_FIRST)?.use { cursor ->
        while (cursor.moveToNext()) {
            val uri = ContentUris.withAppendedId(collection, cursor.getLong(0))
            val mimeType = cursor.getString(2) ?: if (isVideo) "video/mp4" else "image/jpeg"
            val file = MediaStoreFile(uri, cursor.getString(1) ?: uri.lastPathSegment.orEmpty(), mimeType, isVideo)
            items.add(DatedMedia(file, cursor.getLong(3)))
        }
    }
    return items
}

/**
 * The newest item of one MediaStore collection, or null when it holds none.
 */
fun latestMediaUri(context: Context, collection: Uri): Uri? =
    context.contentResolver.query(collection, arrayOf(MediaStore.MediaColumns._ID), null, null, NEWEST_FIRST)?.use { cursor ->
        if (cursor.moveToFirst()) ContentUris.withAppendedId(collection, cursor.getLong(0)) else null
    }

/**
 * The images and videos in MediaStore, newest first.
 */
suspend fun getMedia(context: Context): List<MediaStoreFile> = withContext(Dispatchers.IO) {
    (queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false) +
        queryMedia(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true))
        .sortedByDescending { it.dateAdded }
        .map { it.file }
}

/**
 * Deletes one item. Where Android asks the user first, the request is handed to
 * onPermissionRequired on the main thread instead.
 */
suspend fun deleteMedia(
    context: Context,
    uri: Uri,
    onPermissionRequired: (IntentSenderRequest) -> Unit
) {
    val request = withContext(Dispatchers.IO) {
        try {
            context.contentResolver.delete(uri, null, null)
            null
        } catch (e: SecurityException) {
            val intentSender = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ->
                    MediaStore.createDeleteRequest(context.contentResolver, listOf(uri)).intentSender
                e is RecoverableSecurityException -> e.userAction.actionIntent.intentSender
                else -> throw e
            }
            IntentSenderRequest.Builder(intentSender).build()
        }
    }
    request?.let(onPermissionRequired)
}

/**
 * Opens a chooser that sends the item with its mime type.
 */
fun shareMedia(context: Context, uri: Uri) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = context.contentResolver.getType(uri) ?: "*/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    context.startActivity(Intent.createChooser(intent, null))
}
