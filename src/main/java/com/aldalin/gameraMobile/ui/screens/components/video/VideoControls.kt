package com.aldalin.gameraMobile.ui.screens.components.video

import android.net.Uri
import androidx.camera.core.CameraSelector
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.aldalin.gameraMobile.R

/**
 * The controls drawn over the video preview: grid and torch on top; gallery thumbnail, record
 * button and lens switch below.
 */
@Composable
fun VideoControls(
    lensFacing: Int,
    isRecording: Boolean,
    onRecordClick: () -> Unit,
    onToggleCamera: () -> Unit,
    onToggleGrid: () -> Unit,
    onToggleTorch: () -> Unit,
    onGalleryClick: () -> Unit,
    showGrid: Boolean,
    isTorchOn: Boolean,
    videoThumbnailUri: Uri?
) {
    Column(
        modifier = Modifier.fillMaxSize().systemBarsPadding().padding(16.dp),
        verticalArrangement = Arrangement.SpaceBetween
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            IconButton(onClick = onToggleGrid) {
                Icon(painterResource(if (showGrid) R.drawable.ic_grid_on else R.drawable.ic_grid_off),
                    stringResource(R.string.grid_button_description), tint = Color.White)
            }
            IconButton(onClick = onToggleTorch) {
                Icon(painterResource(if (isTorchOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off),
                    stringResource(R.string.flash_button_description), tint = Color.White)
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            IconButton(onClick = onGalleryClick) {
                if (videoThumbnailUri != null) {
                    AsyncImage(model = videoThumbnailUri, contentDescription = stringResource(R.string.gallery_button_description),
                        modifier = Modifier.size(32.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                } else {
                    Icon(painterResource(R.drawable.ic_no_picture), stringResource(R.string.gallery_button_description), tint = Color.Gray)
                }
            }
            // The button turns red while a recording runs.
            IconButton(
                onClick = onRecordClick,
                modifier = Modifier.size(72.dp).background(if (isRecording) Color.Red else Color.White, CircleShape)
            ) {
                Icon(painterResource(R.drawable.ic_take_video), if (isRecording) "Stop recording" else "Record",
                    tint = if (isRecording) Color.White else Color.Red)
            }
            IconButton(onClick = onToggleCamera) {
                Icon(painterResource(if (lensFacing == CameraSelector.LENS_FACING_BACK) R.drawable.ic_flip_front_camera else R.drawable.ic_flip_back_camera),
                    stringResource(R.string.switch_camera_button_description), tint = Color.White)
            }
        }
    }
}
