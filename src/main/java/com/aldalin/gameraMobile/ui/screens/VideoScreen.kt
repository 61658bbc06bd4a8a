/*
 * Records video with CameraX and shows a live preview, drawing the record, lens, grid, torch and
 * gallery controls over it. Compose state remembered in the screen holds the lens, recording,
 * torch, grid and thumbnail values, and the control callbacks change it. Changing the lens reruns
 * the binding effect, which unbinds everything and binds the same VideoCapture plus a fresh
 * Preview to the new camera. The Recording handed back when a take starts is kept so that a second
 * tap, or leaving the screen, can stop it. A finished take's URI becomes the gallery thumbnail.
 */
package com.aldalin.gameraMobile.ui.screens

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.net.Uri
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.view.PreviewView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import com.aldalin.gameraMobile.ui.screens.components.CameraGridOverlay
import com.aldalin.gameraMobile.ui.screens.components.video.VideoControls
import com.aldalin.gameraMobile.ui.screens.components.video.VideoScreenHelper
import com.aldalin.gameraMobile.ui.screens.components.video.getCameraProvider
import com.aldalin.gameraMobile.ui.screens.components.video.getLatestVideoUri
import com.aldalin.gameraMobile.viewmodels.ConnectIQAppViewModel

@Composable
fun VideoScreen(
    viewModel: ConnectIQAppViewModel,
    modifier: Modifier = Modifier,
    onGalleryClick: () -> Unit = {}
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Each value is remembered so it survives recomposition. camera and recording stay null until
    // a bind or a recording start fills them, which is why every use goes through a safe call.
    var showGrid by remember { mutableStateOf(false) }
    var lensFacing by remember { mutableIntStateOf(CameraSelector.LENS_FACING_BACK) }
    var isRecording by remember { mutableStateOf(false) }
    var recording by remember { mutableStateOf<Recording?>(null) }
    var isTorchOn by remember { mutableStateOf(false) }
    var camera by remember { mutableStateOf<Camera?>(null) }
    var latestVideoUri by remember { mutableStateOf<Uri?>(null) }

    // Reloads the gallery thumbnail from the newest saved video.
    fun updateThumbnail() {
        latestVideoUri = getLatestVideoUri(context)
    }

    // Keyed on Unit, so the thumbnail is loaded only once, on first composition.
    LaunchedEffect(Unit) {
        updateThumbnail()
    }

    // One PreviewView is kept for the life of the screen. The AndroidView factory and each
    // rebind's surface provider must point at the same view.
    val previewView = remember { PreviewView(context) }
    // Built only once, so a lens switch rebinds this same VideoCapture instead of creating a new
    // recorder.
    val videoCapture = remember {
        val recorder = Recorder.Builder()
            .setQualitySelector(QualitySelector.from(Quality.HIGHEST))
            .build()
        VideoCapture.withOutput(recorder)
    }

    // Keyed on lensFacing, so the selector is rebuilt whenever the lens changes. The binding
    // effect below then reads the new one.
    val cameraSelector = remember(lensFacing) {
        CameraSelector.Builder()
            .requireLensFacing(lensFacing)
            .build()
    }

    // The value moves from 1.0 to 0.5 in 500 ms, then back, for a 1 s cycle that repeats until
    // cancel() is called.
    val recordingAnimation = remember {
        ObjectAnimator.ofFloat(1.0f, 0.5f).apply {
            duration = 500
            repeatMode = ValueAnimator.REVERSE
            repeatCount = ValueAnimator.INFINITE
        }
    }

    // Reruns on every lens change. unbindAll comes first so the use cases can be attached to the
    // newly selected camera.
    LaunchedEffect(lensFacing) {
        val cameraProvider = context.getCameraProvider()
        cameraProvider.unbindAll()

        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(previewView.surfaceProvider)
        }

        // Stored so the torch callbacks can reach cameraControl.
        camera = cameraProvider.bindToLifecycle(
            lifecycleOwner,
            cameraSelector,
            videoCapture,
            preview
        )
    }

    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AndroidView(
            factory = { previewView },
            modifier = Modifier.fillMaxSize()
        )

        // Placed after the AndroidView, so the Box draws the grid on top of the preview.
        if (showGrid) {
            CameraGridOverlay(modifier = Modifier.fillMaxSize())
        }

        VideoControls(
            lensFacing = lensFacing,
            isRecording = isRecording,
            onRecordClick = {
                if (isRecording) {
                    // State is cleared here at once rather than waiting for onFinalize. Nulling
                    // recording keeps the dispose block from stopping the same take again.
                    recording?.stop()
                    recording = null
                    isRecording = false
                    recordingAnimation.cancel()
                } else {
                    // isRecording turns true only when the status callback fires, not at the tap.
                    // A tap made before then starts another recording call.
                    VideoScreenHelper.startRecording(
                        context = context,
                        videoCapture = videoCapture,
                        onRecordingStarted = { newRecording -> recording = newRecording },
                        onStatusUpdate = {
                            isRecording = true
                            recordingAnimation.start()
                        },
                        onFinalize = { uri ->
                            isRecording = false
                            recordingAnimation.cancel()
                            latestVideoUri = uri
                        },
                        onError = {
                            isRecording = false
                            recordingAnimation.cancel()
                        }
                    )
                }
            },
            onToggleCamera = {
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_BACK)
                    CameraSelector.LENS_FACING_FRONT
                else
                    CameraSelector.LENS_FACING_BACK

                isTorchOn = false
                camera?.cameraControl?.enableTorch(false)
            },
            onToggleGrid = { showGrid = !showGrid },
            onToggleTorch = {
                isTorchOn = !isTorchOn
                camera?.cameraControl?.enableTorch(isTorchOn)
            },
            onGalleryClick = onGalleryClick,
            showGrid = showGrid,
            isTorchOn = isTorchOn,
            videoThumbnailUri = latestVideoUri
        )
    }

    // Turns the torch off, stops a recording and its pulse when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            // The torch state is not saved, so the torch is switched off directly on the bound
            // camera.
            camera?.cameraControl?.enableTorch(false)
            recording?.stop()
            recordingAnimation.cancel()
        }
    }
}
