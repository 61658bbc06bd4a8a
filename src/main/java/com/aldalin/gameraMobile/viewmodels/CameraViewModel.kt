/*
 * Drives a CameraX photo screen. It keeps the user's settings in one state flow, binds a preview
 * and a still-capture use case to a provider and lifecycle owner that the screen hands in, and
 * saves shots to MediaStore. The screen must call setLifecycleOwner, and onCameraInitialized with
 * the provider and preview view, before initializeCamera can bind anything; lens switches and
 * orientation changes rebind through that same method. A capture runs captureImage, then an
 * optional countdown, then takePicture, which saves the JPEG, re-reads it, rotates the pixels by
 * its EXIF tag, overwrites the file and publishes the result in captureState and latestImageUri.
 * Zoom and tap-to-focus act on the Camera kept from the last successful bind.
 */
package com.aldalin.gameraMobile.viewmodels

import android.app.Application
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.MediaActionSound
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.view.Surface
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import com.aldalin.gameraMobile.ui.screens.components.camera.CameraTimer
import com.aldalin.gameraMobile.utils.Location
import com.aldalin.gameraMobile.utils.PhotoInfo
import com.aldalin.gameraMobile.utils.latestMediaUri
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Extends AndroidViewModel so the application context is at hand for the content resolver, the
 * main executor and MediaStore queries without holding an Activity.
 */
class CameraViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Immutable snapshot; every change goes through _uiState.update with copy, so collectors see a
     * new value each time. flashMode and lensFacing hold CameraX constants, and the three zoom
     * fields start at 1 until a successful bind fills them from the camera's zoom state.
     */
    data class CameraUiState(
        val flashMode: Int = ImageCapture.FLASH_MODE_OFF,
        val hasGrid: Boolean = true,
        val isTorchOn: Boolean = false,
        val lensFacing: Int = CameraSelector.LENS_FACING_BACK,
        val isRecording: Boolean = false,
        val timer: CameraTimer = CameraTimer.OFF,
        val deviceOrientation: Int = Surface.ROTATION_0,
        val currentZoom: Float = 1f,
        val maxZoom: Float = 1f,
        val minZoom: Float = 1f
    )

    /**
     * Set by onCameraInitialized and cleared by releaseCamera; initializeCamera attaches the
     * preview to its surface provider, and onTapToFocus takes its metering point factory from it.
     */
    private var previewView: PreviewView? = null
    private val _uiState = MutableStateFlow(CameraUiState())
    val uiState: StateFlow<CameraUiState> = _uiState.asStateFlow()

    private val _permissionsGranted = MutableStateFlow(false)
    val permissionsGranted: StateFlow<Boolean> = _permissionsGranted.asStateFlow()

    /**
     * While this is null, initializeCamera returns before unbinding anything; releaseCamera nulls
     * it, so onCameraInitialized or setCameraProvider must run again before the next bind.
     */
    private var _cameraProvider: ProcessCameraProvider? = null
    /**
     * The bound capture use case; takePicture returns at once while it is null, and flash changes
     * are pushed onto it so they apply without a rebind.
     */
    private val _imageCapture = MutableStateFlow<ImageCapture?>(null)
    val imageCapture: StateFlow<ImageCapture?> = _imageCapture.asStateFlow()

    /**
     * Starts as Idle; takePicture replaces it with Success or Error once the save and the rotation
     * pass have finished.
     */
    private val _captureState = MutableStateFlow<CaptureState>(CaptureState.Idle)
    val captureState: StateFlow<CaptureState> = _captureState.asStateFlow()

    /**
     * Loaded in init and released in onCleared; takePicture plays it after each saved file.
     */
    private val mediaActionSound = MediaActionSound()

    /**
     * Filled from MediaStore at start, replaced by each successful capture, and cleared when
     * checkLatestImage cannot open the file.
     */
    private val _latestImageUri = MutableStateFlow<Uri?>(null)
    val latestImageUri: StateFlow<Uri?> = _latestImageUri.asStateFlow()

    private var lifecycleOwner: LifecycleOwner? = null
    private var _camera: Camera? = null
    private val _isCameraReady = MutableStateFlow(false)
    val isCameraReady: StateFlow<Boolean> = _isCameraReady.asStateFlow()
    /**
     * Tap position shown as a focus indicator; onTapToFocus sets it and clears it about 1.5 s
     * later, or on failure.
     */
    private val _focusPoint = MutableStateFlow<FocusPoint?>(null)
    val focusPoint: StateFlow<FocusPoint?> = _focusPoint.asStateFlow()

    /**
     * Null while no countdown runs; otherwise the seconds left, from the timer value down to 1.
     */
    private val _countdownSeconds = MutableStateFlow<Int?>(null)
    val countdownSeconds: StateFlow<Int?> = _countdownSeconds.asStateFlow()

    /**
     * Runs once per ViewModel, so the shutter sound is loaded and the thumbnail query starts
     * before any capture.
     */
    init {
        mediaActionSound.load(MediaActionSound.SHUTTER_CLICK)
        loadLatestImage()
    }

    /**
     * The newest image in MediaStore becomes the gallery button's thumbnail.
     */
    fun loadLatestImage() {
        viewModelScope.launch {
            // The MediaStore query runs on the IO dispatcher; the assignment happens back on the
            // dispatcher of viewModelScope.
            _latestImageUri.value = withContext(Dispatchers.IO) {
                latestMediaUri(getApplication(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }
        }
    }

    /**
     * The watch's shutter: takes a photo as the shutter button does, timer included.
     */
    fun onTakePhotoCallback() {
        captureImage()
    }

    /**
     * A pinch on the preview zooms; the pan is not used.
     */
    fun handleGestures(zoom: Float, panX: Float, panY: Float) {
        // A factor of exactly 1 is no pinch change, so it is skipped rather than sending the same
        // ratio again.
        if (zoom != 1f) onScaleEvent(zoom)
    }

    /**
     * Target rotation is fixed in the ImageCapture when it is built, so each rotation change
     * rebinds all use cases.
     */
    fun updateDeviceOrientation(rotation: Int) {
        _uiState.update { it.copy(deviceOrientation = rotation) }
        initializeCamera()
    }

    /**
     * Lets a capture use case built elsewhere take the place of the one from initializeCamera;
     * takePicture uses this instance from then on.
     */
    fun setImageCapture(imageCapture: ImageCapture) {
        _imageCapture.value = imageCapture
        _isCameraReady.value = true
    }

    /**
     * Records the mode for the next rebind and sets it on the current use case at once.
     */
    fun updateFlashMode(mode: Int) {
        _uiState.update { it.copy(flashMode = mode) }
        _imageCapture.value?.flashMode = mode
    }

    fun toggleGrid() {
        _uiState.update { it.copy(hasGrid = !it.hasGrid) }
    }

    /**
     * Both arguments are kept for later rebinds; binding still waits for setLifecycleOwner if that
     * has not been called yet.
     */
    fun onCameraInitialized(cameraProvider: ProcessCameraProvider, previewView: PreviewView) {
        this.previewView = previewView
        _cameraProvider = cameraProvider
        initializeCamera()
    }

    fun toggleTimer() {
        // Cycles OFF to SEC3 to SEC10 and back to OFF; captureImage reads the value at the moment
        // of the press.
        _uiState.update { state ->
            val newTimer = when (state.timer) {
                CameraTimer.OFF -> CameraTimer.SEC3
                CameraTimer.SEC3 -> CameraTimer.SEC10
                CameraTimer.SEC10 -> CameraTimer.OFF
            }
            state.copy(timer = newTimer)
        }
    }

    fun toggleFlash() {
        // Cycles OFF to ON to AUTO and back to OFF; any value other than ON or OFF also lands on
        // OFF.
        _uiState.update { state ->
            val newFlashMode = when (state.flashMode) {
                ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_AUTO
                ImageCapture.FLASH_MODE_OFF -> ImageCapture.FLASH_MODE_ON
                else -> ImageCapture.FLASH_MODE_OFF  // 从AUTO切换到OFF
            }
            state.copy(flashMode = newFlashMode)
        }
        // Reads the state after the update, so the use case receives the mode just chosen.
        _imageCapture.value?.flashMode = _uiState.value.flashMode
    }

    fun switchCamera() {
        // Any value other than the back lens becomes the back lens.
        _uiState.update { state ->
            state.copy(
                lensFacing = if (state.lensFacing == CameraSelector.LENS_FACING_BACK)
                    CameraSelector.LENS_FACING_FRONT
                else
                    CameraSelector.LENS_FACING_BACK
            )
        }
        // The lens is fixed by the CameraSelector at bind time, so a switch needs a rebind;
        // takePicture also reads lensFacing to mirror front shots.
        initializeCamera()
    }

    fun captureImage() {
        // With SEC3 the counter shows 3, 2, 1 for a second each and the shot fires about 3 s after
        // the press; a timer change during a countdown does not alter the running one.
        when (_uiState.value.timer) {
            CameraTimer.OFF -> takePicture()
            CameraTimer.SEC3 -> startCountdown(3) { takePicture() }
            CameraTimer.SEC10 -> startCountdown(10) { takePicture() }
        }
    }

    /**
     * Saves straight to MediaStore, then reworks the saved file in place: decode, read the EXIF
     * orientation, rotate the pixels upright and re-encode as JPEG at quality 100 over the same
     * URI. Each path through the callbacks resumes the coroutine once, with either Success or
     * Error.
     */
    private fun takePicture() {
        // Without a bound capture use case the press is dropped and captureState is left as it is.
        val imageCapture = _imageCapture.value ?: return

        // Only MIME type and date are given here; no display name is set.
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis())
        }

        val outputOptions = ImageCapture.OutputFileOptions.Builder(
            getApplication<Application>().contentResolver,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            contentValues
        ).apply {
            // Front-lens shots are marked as horizontally reversed, so CameraX writes them
            // mirrored.
            setMetadata(ImageCapture.Metadata().apply {
                isReversedHorizontal = _uiState.value.lensFacing == CameraSelector.LENS_FACING_FRONT
            })
        }.build()
        viewModelScope.launch {
            try {
                // Turns the callback API into one suspended result. The callbacks run on the main
                // executor, so the decode, rotate and re-encode below also run on the main thread.
                val result = suspendCancellableCoroutine<CaptureState> { continuation ->
                    imageCapture.takePicture(
                        outputOptions,
                        ContextCompat.getMainExecutor(getApplication<Application>()),
                        object : ImageCapture.OnImageSavedCallback {
                            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                try {
                                    // The click plays once the file is written, before the
                                    // rotation pass.
                                    mediaActionSound.play(MediaActionSound.SHUTTER_CLICK)

                                    // 处理保存的图片
                                    val savedUri = output.savedUri
                                    if (savedUri == null) {
                                        Log.e("CameraViewModel", "Saved URI is null")
                                        continuation.resume(
                                            CaptureState.Error(Exception("Saved URI is null"))
                                        )
                                        return
                                    }

                                    Log.d("CameraViewModel", "Image saved successfully: $savedUri")

                                    // 读取原始图片
                                    val inputStream = getApplication<Application>().contentResolver.openInputStream(savedUri)
                                    if (inputStream == null) {
                                        Log.e("CameraViewModel", "Failed to open input stream")
                                        continuation.resume(
                                            CaptureState.Error(Exception("Failed to open input stream"))
                                        )
                                        return
                                    }

                                    // The full-size image is decoded into memory; this stream is
                                    // closed and a fresh one is opened for EXIF, so ExifInterface
                                    // reads from the start of the file.
                                    val originalBitmap = BitmapFactory.decodeStream(inputStream)
                                    inputStream.close()

                                    // 读取EXIF信息
                                    val exifInputStream = getApplication<Application>().contentResolver.openInputStream(savedUri)
                                    if (exifInputStream == null) {
                                        Log.e("CameraViewModel", "Failed to open input stream for EXIF")
                                        originalBitmap.recycle()
                                        continuation.resume(
                                            CaptureState.Error(Exception("Failed to open input stream for EXIF"))
                                        )
                                        return
                                    }

                                    // The orientation must be read before the overwrite below,
                                    // because Bitmap.compress writes no EXIF and the rewritten
                                    // file carries no orientation tag.
                                    val exif = ExifInterface(exifInputStream)
                                    exifInputStream.close()

                                    val orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL
                                    )
                                    Log.d("CameraViewModel", "EXIF Orientation: $orientation")

                                    // Example: a tag of ORIENTATION_ROTATE_90 gives 90, so a
                                    // 4000x3000 bitmap comes out as 3000x4000.
                                    val rotationDegrees = getRotationDegrees(orientation)
                                    val matrix = Matrix()

                                    if (rotationDegrees != 0) {
                                        matrix.postRotate(rotationDegrees.toFloat())
                                    }

                                    // 创建旋转后的图片
                                    val rotatedBitmap = if (!matrix.isIdentity) {
                                        Bitmap.createBitmap(
                                            originalBitmap,
                                            0,
                                            0,
                                            originalBitmap.width,
                                            originalBitmap.height,
                                            matrix,
                                            true
                                        )
                                    } else {
                                        originalBitmap
                                    }

                                    // 保存处理后的图片
                                    try {
                                        // Writes the upright pixels over the original file, so the
                                        // URI later reported as Success points at the rotated
                                        // image.
                                        getApplication<Application>().contentResolver.openOutputStream(savedUri)?.use { outputStream ->
                                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                                        }

                                        // With no rotation both names refer to one bitmap, which
                                        // must be recycled only once.
                                        if (rotatedBitmap != originalBitmap) {
                                            originalBitmap.recycle()
                                        }
                                        rotatedBitmap.recycle()

                                        continuation.resume(CaptureState.Success(savedUri))

                                    } catch (e: Exception) {
                                        Log.e("CameraViewModel", "Error processing image", e)
                                        continuation.resume(CaptureState.Error(e))
                                    }
                                } catch (e: Exception) {
                                    Log.e("CameraViewModel", "Error in onImageSaved", e)
                                    continuation.resume(CaptureState.Error(e))
                                }
                            }

                            override fun onError(exception: ImageCaptureException) {
                                Log.e("CameraViewModel", "Error taking picture", exception)
                                continuation.resume(CaptureState.Error(exception))
                            }
                        }
                    )
                }

                // Success also updates the thumbnail URI, so the gallery button shows the new
                // photo without another MediaStore query.
                when (result) {
                    is CaptureState.Success -> {
                        _captureState.value = result
                        _latestImageUri.value = result.uri
                    }

                    is CaptureState.Error -> {
                        _captureState.value = result
                    }

                    else -> {
                        Log.e("CameraViewModel", "Unexpected capture state")
                    }
                }
            } catch (e: Exception) {
                // CancellationException is an Exception, so a capture cut short by clearing the
                // ViewModel also ends here as Error.
                Log.e("CameraViewModel", "Error in takePicture coroutine", e)
                _captureState.value = CaptureState.Error(e)
            }
        }
    }

    /**
     * Example with seconds = 3: the value goes 3, 2, 1, each held for 1000 ms, then null, then
     * onFinish runs. If the scope is cancelled, the catch clears the counter and onFinish does not
     * run.
     */
    private fun startCountdown(seconds: Int, onFinish: () -> Unit) {
        viewModelScope.launch {
            try {
                _countdownSeconds.value = seconds
                for (i in seconds downTo 1) {
                    _countdownSeconds.value = i
                    delay(1000L)
                }
                _countdownSeconds.value = null
                onFinish()
            } catch (e: Exception) {
                Log.e("CameraViewModel", "Error in countdown", e)
                _countdownSeconds.value = null
            }
        }
    }

    /**
     * Stores the provider without binding; the next initializeCamera call uses it.
     */
    fun setCameraProvider(provider: ProcessCameraProvider) {
        _cameraProvider = provider
    }

    /**
     * Makes zoom and tap-to-focus act on this camera until the next successful bind replaces it.
     */
    fun setCamera(camera: Camera) {
        _camera = camera
    }

    /**
     * Idle is the starting value; Success carries the MediaStore URI of the saved, rotated photo,
     * and Error the exception that ended the attempt.
     */
    sealed class CaptureState {
        object Idle : CaptureState()
        object Capturing : CaptureState()
        data class Success(val uri: Uri) : CaptureState()
        data class Error(val exception: Exception) : CaptureState()
    }

    /**
     * Frees the sound player; unbinding the camera is left to releaseCamera and to the lifecycle
     * the use cases are bound to.
     */
    override fun onCleared() {
        super.onCleared()
        mediaActionSound.release()
    }

    /**
     * The call does nothing until both a provider and a lifecycle owner are set. It unbinds every
     * use case first, because lens and target rotation are fixed when the use cases are built. A
     * change to them reaches the camera only when this runs again; flash mode is also set on the
     * bound capture use case directly.
     */
    fun initializeCamera() {
        viewModelScope.launch {
            try {
                // 安全地获取 cameraProvider
                val provider = _cameraProvider ?: return@launch

                // 安全地获取 lifecycleOwner
                val currentLifecycleOwner = lifecycleOwner
                if (currentLifecycleOwner == null) {
                    Log.e("CameraViewModel", "LifecycleOwner not set")
                    return@launch
                }

                provider.unbindAll()

                val cameraSelector = CameraSelector.Builder()
                    .requireLensFacing(_uiState.value.lensFacing)
                    .build()

                // If previewView is still null, the preview is bound without a surface provider
                // and nothing is drawn until a later rebind.
                val preview = Preview.Builder().build().also { prev ->
                    previewView?.let { view ->
                        prev.setSurfaceProvider(view.surfaceProvider)
                    }
                }

                // 创建/配置ImageCapture
                val imageCapture = ImageCapture.Builder()
                    .setFlashMode(_uiState.value.flashMode)
                    .setTargetRotation(_uiState.value.deviceOrientation)
                    .build()

                try {
                    //绑定相机
                    val camera = provider.bindToLifecycle(
                        currentLifecycleOwner,
                        cameraSelector,
                        preview,
                        imageCapture
                    )
                    // Camera, use case and readiness are published only after bindToLifecycle
                    // returns.
                    _camera = camera
                    _imageCapture.value = imageCapture
                    _isCameraReady.value = true

                    // 在用例绑定成功后获取缩放范围
                    val cameraInfo = camera.cameraInfo
                    // The zoom state is read once, right after binding. If it has no value yet,
                    // each field falls back to 1, and onScaleEvent then clamps every pinch to
                    // exactly 1.
                    _uiState.update { state ->
                        state.copy(
                            currentZoom = cameraInfo.zoomState.value?.zoomRatio ?: 1.0f,
                            maxZoom = cameraInfo.zoomState.value?.maxZoomRatio ?: 1.0f,
                            minZoom = cameraInfo.zoomState.value?.minZoomRatio ?: 1.0f
                        )
                    }

                } catch (exc: Exception) {
                    // 捕获并处理用例绑定错误
                    Log.e("CameraViewModel", "Use case binding failed", exc)
                    _isCameraReady.value = false
                }

            } catch (e: Exception) {
                Log.e("CameraViewModel", "Camera initialization failed", e)
                _isCameraReady.value = false
            }
        }
    }

    /**
     * Must be set before initializeCamera can bind; the owner's lifecycle decides when the bound
     * camera opens and closes.
     */
    fun setLifecycleOwner(owner: LifecycleOwner) {
        this.lifecycleOwner = owner
    }

    fun clearLatestImageUri() {
        _latestImageUri.value = null
    }

    /**
     * A null stream or any exception counts as the photo being gone and clears the thumbnail. The
     * open runs on the viewModelScope dispatcher, not on IO.
     */
    fun checkLatestImage(context: Context) {
        viewModelScope.launch {
            _latestImageUri.value?.let { uri ->
                try {
                    // 尝试打开URI，如果失败则说明图片已被删除
                    context.contentResolver.openInputStream(uri)?.use {
                        // 图片还存在，不需要清除
                    } ?: run {
                        // 输入流为null，说明图片已被删除
                        clearLatestImageUri()
                    }
                } catch (e: Exception) {
                    // 发生异常也说明图片可能已被删除
                    clearLatestImageUri()
                }
            }
        }
    }

    private fun getPhotoInfo(): PhotoInfo {

        return PhotoInfo(
            26,
            1.6f,
            "1/60",
            250,
            Location(
                30.5928,
                114.3052
            )
        )
    }

    /**
     * Unbinds all use cases and drops the camera, provider, preview view and capture references;
     * afterwards onCameraInitialized must run again before initializeCamera can bind.
     */
    fun releaseCamera() {
        try {
            // 解绑 ImageCapture
            _imageCapture.value = null

            _cameraProvider?.unbindAll()
            _cameraProvider = null

            previewView = null
            _camera = null

            Log.d("CameraViewModel", "Camera resources released successfully")

        } catch (e: Exception) {
            Log.e("CameraViewModel", "Error releasing camera", e)
        }
    }

    /**
     * Returns the clockwise degrees to rotate the decoded bitmap, always a multiple of 90 in
     * 0..270. CameraX writes the capture's target rotation, the device rotation, into the EXIF
     * tag, so the tag alone turns the image upright.
     */
    private fun getRotationDegrees(exifOrientation: Int): Int {
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            // Mirrored, transposed and undefined tag values fall through to else and also give 0,
            // so those images are saved unrotated.
            ExifInterface.ORIENTATION_NORMAL -> 0
            else -> 0
        }
    }

    /**
     * The requested ratio is stored even when no camera is bound, since a null _camera skips only
     * the control call.
     */
    fun setZoom(zoom: Float) {
        viewModelScope.launch {
            try {
                _camera?.cameraControl?.setZoomRatio(zoom)
                _uiState.update { it.copy(currentZoom = zoom) }
            } catch (e: Exception) {
                Log.e("CameraViewModel", "Failed to set zoom", e)
            }
        }
    }

    /**
     * Example: currentZoom 2.0 and factor 1.5 give 3.0; with maxZoom 2.5 the camera receives 2.5.
     * Each pinch frame multiplies the last stored zoom, so the frames compound.
     */
    fun onScaleEvent(scaleFactor: Float) {
        val currentZoom = _uiState.value.currentZoom
        val newZoom = (currentZoom * scaleFactor)
            .coerceIn(_uiState.value.minZoom, _uiState.value.maxZoom)
        setZoom(newZoom)
    }

    /**
     * One point drives autofocus, auto exposure and auto white balance together, and
     * disableAutoCancel keeps the result until the next tap cancels it.
     */
    fun onTapToFocus(normalizedX: Float, normalizedY: Float) {
        viewModelScope.launch {
            try {
                val camera = _camera ?: return@launch

                // 设置UI状态
                _focusPoint.value = FocusPoint(normalizedX, normalizedY)

                // 创建测量点工厂
                val factory = previewView?.meteringPointFactory ?: return@launch

                // 创建点位
                val point = factory.createPoint(normalizedX, normalizedY)

                // 创建对焦动作
                val action = FocusMeteringAction.Builder(
                    point,
                    FocusMeteringAction.FLAG_AF
                ).apply {
                    // 添加测光点，提高对焦精度
                    addPoint(point, FocusMeteringAction.FLAG_AE)  // 自动曝光
                    addPoint(point, FocusMeteringAction.FLAG_AWB) // 自动白平衡
                    disableAutoCancel() // 禁用自动取消
                }.build()

                // 清除之前的对焦结果
                try {
                    // The steps run in order: cancel any running focus, wait 200 ms, reset the
                    // zoom, wait 100 ms, then start the new action. With the 1.5 s hold below, one
                    // tap keeps this coroutine busy for about 1.8 s.
                    camera.cameraControl.cancelFocusAndMetering()

                    // 延迟一小段时间再开始新的对焦
                    delay(200)

                    // 确保相机处于就绪状态
                    camera.cameraControl.setLinearZoom(0f)
                    // setLinearZoom(0f) resets the lens to its minimum zoom before focusing, and
                    // currentZoom follows so the next pinch starts from there.
                    _uiState.update { it.copy(currentZoom = it.minZoom) }
                    delay(100)

                    // 开始新的对焦
                    camera.cameraControl.startFocusAndMetering(action)

                } catch (e: Exception) {
                    Log.e("CameraViewModel", "Failed to focus", e)
                }

                // 延长对焦指示器显示时间
                delay(1500)
                // Cleared even when focusing failed, because the inner catch only logs.
                _focusPoint.value = null

            } catch (e: Exception) {
                Log.e("CameraViewModel", "Failed to focus", e)
                _focusPoint.value = null
            }
        }
    }
}
