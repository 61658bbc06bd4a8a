/*
 * Runs the camera capture screen: it collects UI state, the latest image URI, the countdown and
 * the Connect IQ app status from two view models, and draws a black full-screen layout of a top
 * toggle row, a preview area and a bottom row with gallery, shutter and lens switch. On first
 * composition it checks the camera permission and either starts the camera, requests the
 * permission, or first shows an explanation dialog. Side effects darken the system bars and
 * restore them on exit, release the camera on dispose or back, and route Connect IQ photo requests
 * to the camera view model. The display rotation is pushed to the view model and turns the icons
 * and the countdown.
 */
package com.aldalin.gameraMobile.ui.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.view.Surface
import android.view.View
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import coil.compose.AsyncImage
import com.garmin.android.connectiq.IQApp
import com.aldalin.gameraMobile.R
import com.aldalin.gameraMobile.ui.screens.components.CameraGridOverlay
import com.aldalin.gameraMobile.ui.screens.components.camera.CameraPreview
import com.aldalin.gameraMobile.ui.screens.components.camera.CameraTimer
import com.aldalin.gameraMobile.ui.screens.components.camera.ZoomSelector
import com.aldalin.gameraMobile.utils.showToastSafely
import com.aldalin.gameraMobile.viewmodels.CameraViewModel
import com.aldalin.gameraMobile.viewmodels.ConnectIQAppViewModel

/**
 * Maps a Surface rotation constant to degrees for icon turning, so ROTATION_90 gives 90f; any
 * value outside the four constants falls back to 0f.
 */
private fun Int.toIconRotation(): Float = when (this) {
    Surface.ROTATION_0 -> 0f
    Surface.ROTATION_90 -> 90f
    Surface.ROTATION_180 -> 180f
    Surface.ROTATION_270 -> 270f
    else -> 0f
}

/**
 * Composable for the camera screen; onBackPressed is called when the user backs out, declines the
 * permission dialog or denies the permission, and onNavigateToGallery is wired to the gallery
 * button.
 */
@Composable
fun CameraScreen(
    viewModel: CameraViewModel,
    connectIQViewModel: ConnectIQAppViewModel,
    onNavigateToGallery: () -> Unit,
    onBackPressed: () -> Unit
) {
    // String resources are resolved here at composition time, because the click and result lambdas
    // that show these toasts cannot call stringResource.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val uiState by viewModel.uiState.collectAsState()
    val latestImageUri by viewModel.latestImageUri.collectAsState()
    val countdownSeconds by viewModel.countdownSeconds.collectAsState()
    val iqAppStatus by connectIQViewModel.iqAppStatus.collectAsState()
    val checkAppOnWatchMessage = stringResource(R.string.check_app_on_watch)
    val cameraPermissionDenied = stringResource(R.string.camera_permission_denied)

    // Remembered so that recomposition keeps the same PreviewView instance; the dispose effect
    // below clears its child views.
    val previewView = remember { PreviewView(context) }

    // The empty update block means recomposition never reconfigures the hosted view.
    AndroidView(
        factory = { previewView },
        modifier = Modifier.fillMaxSize(),
        update = { }
    )

    // Keyed on Unit, so it runs once each time the screen enters composition, replacing any
    // earlier takePhotoCallback with one that forwards to this camera view model.
    LaunchedEffect(Unit) {
        connectIQViewModel.takePhotoCallback = { viewModel.onTakePhotoCallback() }
    }

    // Re-keyed on the owner, so the view model is handed a new lifecycle owner whenever the
    // composition local changes.
    LaunchedEffect(lifecycleOwner) {
        viewModel.setLifecycleOwner(lifecycleOwner)
    }

    // Null when the context is not a ComponentActivity; every window access below goes through
    // safe calls, so the bar styling is then skipped.
    val activity = remember(context) { context as? ComponentActivity }
    DisposableEffect(Unit) {
        // The current colors and flags are captured before they are overwritten, so onDispose can
        // put back exactly what was there.
        val originalStatusBarColor = activity?.window?.statusBarColor
        val originalNavigationBarColor = activity?.window?.navigationBarColor
        val originalSystemUiVisibility = activity?.window?.decorView?.systemUiVisibility

        activity?.window?.apply {
            statusBarColor = android.graphics.Color.BLACK
            navigationBarColor = android.graphics.Color.BLACK
            // Light status bar off, so the status bar icons stay readable on black
            decorView.systemUiVisibility = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // Only values that were captured non-null are restored; with no activity nothing was
        // changed and nothing is restored.
        onDispose {
            originalStatusBarColor?.let {
                activity?.window?.statusBarColor = it
            }
            originalNavigationBarColor?.let {
                activity?.window?.navigationBarColor = it
            }
            originalSystemUiVisibility?.let {
                activity?.window?.decorView?.systemUiVisibility = it
            }
        }
    }

    // Releases the camera whenever the screen leaves composition for any reason; the back handler
    // below also releases it before navigating, so release can be reached on both paths.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.releaseCamera()
            previewView.removeAllViews()
        }
    }

    BackHandler(enabled = true) {
        viewModel.releaseCamera()
        onBackPressed()
    }

    // Local to this composition; set only by the permission check below and cleared by every
    // dialog button and by dismissal.
    var showPermissionDialog by remember { mutableStateOf(false) }

    // On a grant the camera is started; on a denial a toast is shown and the screen is left, so
    // the screen is never shown without camera access after a refusal.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            viewModel.initializeCamera()
        } else {
            context.showToastSafely(cameraPermissionDenied)
            onBackPressed()
        }
    }

    // Three-way entry check: an existing grant starts the camera at once; when the platform says a
    // rationale should be shown, the system prompt is launched directly; otherwise, which includes
    // a first request, the in-app explanation dialog is shown and the system prompt waits for its
    // confirm button.
    LaunchedEffect(Unit) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED) {
            viewModel.initializeCamera()
        } else if ((context as ComponentActivity)
            .shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            permissionLauncher.launch(Manifest.permission.CAMERA)
        } else {
            showPermissionDialog = true
        }
    }

    // Dismissing and denying both close the dialog and leave the screen; only confirm closes it
    // and launches the system permission request.
    if (showPermissionDialog) {
        AlertDialog(
            onDismissRequest = { showPermissionDialog = false; onBackPressed() },
            title = { Text(stringResource(R.string.camera_permission_title)) },
            text = { Text(stringResource(R.string.camera_permission_explanation)) },
            confirmButton = { Button(onClick = { showPermissionDialog = false; permissionLauncher.launch(Manifest.permission.CAMERA) }) { Text(stringResource(R.string.permission_confirm)) } },
            dismissButton = { TextButton(onClick = { showPermissionDialog = false; onBackPressed() }) { Text(stringResource(R.string.permission_deny)) } }
        )
    }

    val configuration = LocalConfiguration.current
    // The window manager is fetched once per composition and reused for reading the display
    // rotation.
    val windowManager = remember { context.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    // Keyed on configuration.orientation, so the display rotation is re-read only when that
    // orientation value changes.
    val rotation = remember(configuration.orientation) {
        windowManager.defaultDisplay.rotation
    }
    val targetIconRotation = rotation.toIconRotation()
    // Animates the icon angle over 300 ms; the tween interpolates the number itself, so going from
    // 270f to 0f sweeps back through 180 and 90 rather than turning 90 degrees forward.
    val iconRotation by animateFloatAsState(
        targetValue = targetIconRotation,
        animationSpec = tween(durationMillis = 300)
    )

    // Runs on first composition and on each rotation change, passing the raw Surface constant (not
    // degrees) to the view model.
    LaunchedEffect(rotation) {
        Log.d("CameraScreen", "Screen rotation: $rotation, Icon rotation: $targetIconRotation")
        viewModel.updateDeviceOrientation(rotation)
    }

    // The column splits the height inside the system bar padding by weights 1:4:1, so with 1800 px
    // available the top row gets 300 px, the preview 1200 px and the bottom row 300 px.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).systemBarsPadding()) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // Top UI Controls
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                    // The watch button appears only while the Connect IQ app status is INSTALLED;
                    // tapping asks the view model to open the app and shows a toast prompting a
                    // check on the watch.
                    if (iqAppStatus == IQApp.IQAppStatus.INSTALLED) {
                        IconButton(onClick = { connectIQViewModel.openApp(); context.showToastSafely(checkAppOnWatchMessage) }) {
                            Icon(painterResource(R.drawable.ic_watch), "Watch", Modifier.graphicsLayer(rotationZ = iconRotation), Color.White)
                        }
                    }
                    IconButton(onClick = { viewModel.toggleTimer() }) {
                        // The when has no else, so it must list every CameraTimer value; a new
                        // timer value needs a branch and an icon here.
                        Icon(painterResource(when (uiState.timer) {
                            CameraTimer.OFF -> R.drawable.ic_timer_off
                            CameraTimer.SEC3 -> R.drawable.ic_timer_3
                            CameraTimer.SEC10 -> R.drawable.ic_timer_10
                        }), "Timer", Modifier.graphicsLayer(rotationZ = iconRotation), Color.White)
                    }
                    IconButton(onClick = { viewModel.toggleGrid() }) {
                        Icon(painterResource(if (uiState.hasGrid) R.drawable.ic_grid_on else R.drawable.ic_grid_off),
                            "Grid", Modifier.graphicsLayer(rotationZ = iconRotation), Color.White)
                    }
                    IconButton(onClick = { viewModel.toggleFlash() }) {
                        // Any flash mode other than the three listed shows the flash-off icon.
                        Icon(painterResource(when (uiState.flashMode) {
                            ImageCapture.FLASH_MODE_AUTO -> R.drawable.ic_flash_auto
                            ImageCapture.FLASH_MODE_ON -> R.drawable.ic_flash_on
                            ImageCapture.FLASH_MODE_OFF -> R.drawable.ic_flash_off
                            else -> R.drawable.ic_flash_off
                        }), "Flash", Modifier.graphicsLayer(rotationZ = iconRotation), Color.White)
                    }
                }
            }

            // Camera Preview with Zoom Controls & Focus Indicator
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(4f)
                    .pointerInput(Unit) {
                        // Each gesture event passes its zoom factor and pan offsets to the view
                        // model; the rotation and centroid arguments are ignored.
                        detectTransformGestures { _, pan, zoom, _ ->
                            viewModel.handleGestures(zoom, pan.x, pan.y)
                        }
                    }
                    .pointerInput(Unit) {
                        // A tap focuses there, given as fractions of the preview.
                        detectTapGestures { offset ->
                            viewModel.onTapToFocus(offset.x / size.width, offset.y / size.height)
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // CameraPreview reports its camera provider and view through this callback, and
                // the view model takes over binding from there.
                CameraPreview(lensFacing = uiState.lensFacing) { provider, view ->
                    viewModel.onCameraInitialized(provider, view)
                }
                // The grid overlay is drawn over the preview only while the grid toggle is on.
                if (uiState.hasGrid) CameraGridOverlay(modifier = Modifier.fillMaxSize())
                // Zoom presets are offered only for the back lens; with the front lens only pinch
                // zoom reaches the view model.
                if (uiState.lensFacing == CameraSelector.LENS_FACING_BACK) {
                    Box(
                        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 15.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        ZoomSelector(
                            currentZoom = uiState.currentZoom,
                            minZoom = uiState.minZoom,
                            maxZoom = uiState.maxZoom,
                            onZoomSelect = { viewModel.setZoom(it) }
                        )
                    }
                }

                // Focus Indicator Overlay
                val focusPoint by viewModel.focusPoint.collectAsState()
                // The focus point is held as fractions of the preview, so it is scaled back by the
                // canvas size: a point of (0.5, 0.25) on a 1080 by 1200 canvas gives a centre of
                // (540, 300) and a 100 px square with top-left (490, 250).
                focusPoint?.let { point ->
                    Canvas(modifier = Modifier.fillMaxSize()) {
                        val indicatorSize = 100f
                        val centerX = point.x * size.width
                        val centerY = point.y * size.height
                        drawRect(
                            color = Color.Yellow,
                            topLeft = Offset(centerX - indicatorSize / 2, centerY - indicatorSize / 2),
                            size = Size(indicatorSize, indicatorSize),
                            style = Stroke(width = 2f)
                        )
                    }
                }
            }

            // Bottom UI Controls
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                    // The gallery button is disabled until a latest image URI exists; if loading
                    // the thumbnail fails, onError asks the view model to load the latest image
                    // again.
                    IconButton(onClick = onNavigateToGallery, modifier = Modifier.graphicsLayer(rotationZ = iconRotation), enabled = latestImageUri != null) {
                        if (latestImageUri != null) {
                            Box(modifier = Modifier.size(32.dp).background(Color.White.copy(alpha = 0.2f), CircleShape)) {
                                AsyncImage(model = latestImageUri, "Gallery", Modifier.fillMaxSize(), contentScale = ContentScale.Crop,
                                    onError = { viewModel.loadLatestImage() })
                            }
                        } else Icon(painterResource(R.drawable.ic_no_picture), "Gallery", Modifier.size(24.dp), Color.Gray)
                    }

                    // The shutter counts as ready only while the view model exposes a non-null
                    // ImageCapture, and the same flag drives the enabled state, the inner check
                    // and the grey colouring.
                    val canCapture = viewModel.imageCapture.collectAsState().value != null
                    // A dedicated interaction source with null indication removes the ripple, so
                    // the circles below are the only visual of the button.
                    val interactionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier.size(72.dp)
                            .clickable(interactionSource = interactionSource, indication = null, enabled = canCapture) {
                                if (canCapture) {
                                    // The permission is checked again at tap time because it can
                                    // be revoked while the screen is open; without it the tap
                                    // relaunches the request instead of capturing.
                                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                        viewModel.captureImage()
                                    } else {
                                        permissionLauncher.launch(Manifest.permission.CAMERA)
                                    }
                                }
                            }
                            .semantics { contentDescription = "Capture" },
                        contentAlignment = Alignment.Center
                    ) {
                        Box(modifier = Modifier.size(64.dp).border(4.dp, if (canCapture) Color.White else Color.Gray, CircleShape))
                        Box(modifier = Modifier.size(52.dp).background(if (canCapture) Color.White else Color.Gray, CircleShape))
                    }

                    // The icon shows the lens that a tap switches to, so the front camera icon
                    // appears while the back lens is active.
                    IconButton(onClick = { viewModel.switchCamera() }) {
                        Icon(painterResource(if (uiState.lensFacing == CameraSelector.LENS_FACING_BACK) R.drawable.ic_outline_camera_front else R.drawable.ic_outline_camera_rear),
                            "Switch Camera", Modifier.graphicsLayer(rotationZ = iconRotation), Color.White)
                    }
                }
            }
        }

        // Countdown Overlay
        countdownSeconds?.let { seconds ->
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)), contentAlignment = Alignment.Center) {
                // Drawn over the whole layout while the countdown value is non-null, on a dimmed
                // backdrop, and turned with the same animated angle as the icons so the number
                // reads upright.
                Text(seconds.toString(), Modifier.graphicsLayer(rotationZ = iconRotation), Color.White, fontSize = 72.sp,
                    fontWeight = FontWeight.Bold, style = TextStyle(shadow = Shadow(color = Color.Black, offset = Offset(2f, 2f), blurRadius = 4f)))
            }
        }
    }
}
