/*
 * Holds a media item's content Uri, name, MIME type and video flag.
 */
package com.aldalin.gameraMobile.utils

import android.net.Uri

data class MediaStoreFile(
    val uri: Uri,
    val name: String,
    val mimeType: String,
    val isVideo: Boolean
)
