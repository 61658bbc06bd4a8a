/*
 * Shows a PreviewView filling a black box and gives that view, with a camera provider from the
 * context, to onInitialized. Nothing is bound to the camera here, so the callback is where the
 * preview gets wired to the provider.
 */
package com.aldalin.gameraMobile.ui.screens.components.camera

import android.util.Log
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import com.aldalin.gameraMobile.ui.screens.components.video.getCameraProvider

@Composable
fun CameraPreview(lensFacing:Int, onInitialized: (ProcessCameraProvider, PreviewView) -> Unit) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // remember keeps one PreviewView across recompositions, so the view handed to onInitialized is
    // the same one AndroidView displays.
    val previewView = remember { PreviewView(context) }
    // When lensFacing changes, the effect is cancelled and restarted, so onInitialized runs again
    // with the same PreviewView.
    LaunchedEffect(lensFacing) { // Use lensFacing as key to spawn a new provider when it changes
        val cameraProvider = context.getCameraProvider()
        Log.i("CameraPreview", "lensFacing is:"+lensFacing)
        onInitialized(cameraProvider, previewView)
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // update reapplies FILL_CENTER, which scales the feed to cover the whole view and crops
        // the overflow.
        AndroidView(
            modifier = Modifier
                .fillMaxSize(),
            factory = { previewView },
            update = {
                previewView.scaleType=PreviewView.ScaleType.FILL_CENTER
            }
        )
    }
}
