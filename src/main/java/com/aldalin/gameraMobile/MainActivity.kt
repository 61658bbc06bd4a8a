/*
 * Starts the app and gates its UI behind a privacy agreement. onCreate initializes PrivacyManager,
 * wraps the uncaught-exception handler, then launches initializeApp, which builds the three view
 * models, sets Compose content and, about 500 ms later, starts ConnectIQ initialization. The
 * content shows PrivacyDialog until agreement is stored, then a loading screen or NavGraph fed
 * with the view models. The lateinit view models must be assigned before setupContent and
 * initializeConnectIQ read them. checkAndRequestPermissions suspends its caller on the shared
 * permissionContinuation field, which onRequestPermissionsResult resumes with whether camera and
 * microphone are both granted.
 */
package com.aldalin.gameraMobile

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.compose.rememberNavController
import com.aldalin.gameraMobile.ui.NavGraph
import com.aldalin.gameraMobile.ui.screens.PrivacyDialog
import com.aldalin.gameraMobile.ui.theme.GameraMobileTheme
import com.aldalin.gameraMobile.utils.PrivacyManager
import com.aldalin.gameraMobile.viewmodels.ActivationViewModel
import com.aldalin.gameraMobile.viewmodels.ConnectIQAppViewModel
import com.aldalin.gameraMobile.viewmodels.DeviceListViewModel
import com.aldalin.gameraMobile.viewmodels.ViewModelModule
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Assigned only in createViewModels. Reading any of these three earlier throws
     * UninitializedPropertyAccessException, which is why initializeApp waits for createViewModels
     * before calling setupContent or initializeConnectIQ.
     */
    private lateinit var appViewModel: ConnectIQAppViewModel
    private lateinit var deviceListViewModel: DeviceListViewModel
    private lateinit var activationViewModel: ActivationViewModel
    /**
     * Set on the main thread just before setupContent. It is read inside the composition to choose
     * between LoadingScreen and NavGraph.
     */
    private var isInitialized = false
    // Resumed by onRequestPermissionsResult with the user's answer.
    private var permissionContinuation: CancellableContinuation<Boolean>? = null

    // 权限常量
    companion object {
        /**
         * onRequestPermissionsResult matches on this code, so results carrying any other code
         * leave permissionContinuation untouched.
         */
        private const val REQUEST_CODE_PERMISSIONS = 10
        /**
         * allPermissionsGranted is true only when every entry here is granted.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("MainActivity", "onCreate started")

        // Runs before setContent, so PrivacyManager is initialized before the LaunchedEffect in
        // setupContent reads the stored agreement.
        PrivacyManager.init(applicationContext)
        setupExceptionHandler()
        // 使用协程在后台进行耗时操作
        lifecycleScope.launch {
            initializeApp()
        }
    }

    private suspend fun initializeApp() {
        withContext(Dispatchers.Default) {  // 在后台线程执行耗时操作
            try {
                // 创建 ViewModel
                coroutineScope {
                    // coroutineScope returns only after this child finishes, so the view models
                    // are assigned before the main-thread block below runs.
                    launch { createViewModels() }
                }

                // 在主线程更新UI
                withContext(Dispatchers.Main) {
                    isInitialized = true
                    setupContent()

                    // ConnectIQ 初始化 (不阻塞UI)
                    delay(500)
                    initializeConnectIQ()

                }
            } catch (e: Exception) {
                // Any failure is logged and swallowed. If it comes after setupContent, the content
                // is already set.
                Log.e("MainActivity", "初始化失败", e)
            }
        }
    }

    private suspend fun createViewModels() {
        // Switches back to the main thread, so the Default dispatcher in initializeApp only hosts
        // the wait.
        withContext(Dispatchers.Main) {
            // 创建ConnectIQ ViewModel
            val connectIQFactory = ViewModelModule.provideConnectIQAppViewModelFactory(application)
            appViewModel = ViewModelProvider(this@MainActivity, connectIQFactory)
                .get(ConnectIQAppViewModel::class.java)

            // 创建Device List ViewModel
            val deviceListFactory = ViewModelModule.provideDeviceListViewModelFactory(appViewModel)
            // The factory was built from appViewModel, so this must come after appViewModel is
            // assigned.
            deviceListViewModel = ViewModelProvider(this@MainActivity, deviceListFactory)
                .get(DeviceListViewModel::class.java)

            // 创建ActivationViewModel
            activationViewModel = ViewModelProvider(this@MainActivity)[ActivationViewModel::class.java]
        }
    }

    private fun initializeConnectIQ() {
        // Launched separately, so a failure here is logged without reaching initializeApp's try
        // block.
        lifecycleScope.launch {
            try {
                deviceListViewModel.startConnectIQInitialization()
            } catch (e: Exception) {
                Log.e("MainActivity", "ConnectIQ 初始化失败", e)
            }
        }
    }

    private fun setupContent() {
        setContent {
            // Both flags start false, so nothing renders until the effect has read the stored
            // agreement, and the main branch only once it is given.
            var showPrivacyDialog by remember { mutableStateOf(false) }
            var privacyAgreed by remember { mutableStateOf(false) }

            // 检查隐私协议状态
            LaunchedEffect(Unit) {
                // Picks exactly one branch below. A stored true gives privacyAgreed = true and
                // showPrivacyDialog = false, which shows the main UI. A stored false shows the
                // dialog.
                privacyAgreed = PrivacyManager.isPrivacyAgreed()
                showPrivacyDialog = !privacyAgreed
            }

            // 显示隐私协议对话框
            if (showPrivacyDialog && !privacyAgreed) {
                PrivacyDialog(
                    onAccept = {
                        lifecycleScope.launch {
                            // The agreement is written before the flags change, so the dialog is
                            // dismissed only after setPrivacyAgreed returns.
                            PrivacyManager.setPrivacyAgreed(true)
                            privacyAgreed = true
                            showPrivacyDialog = false
                        }
                    },
                    onDecline = {
                        // 用户不同意隐私协议，退出应用
                        finish()
                    }
                )
            } else if (privacyAgreed) {
                GameraMobileTheme {
                    Surface(
                        color = MaterialTheme.colorScheme.background
                    ) {
                        if (!isInitialized) {
                            LoadingScreen()
                        } else {
                            // remember keeps the same controller across recompositions, so the
                            // back stack survives state changes above.
                            val navController = rememberNavController()
                            NavGraph(
                                navController = navController,
                                deviceListViewModel = deviceListViewModel,
                                connectIQViewModel = appViewModel,
                                activationViewModel = activationViewModel
                            )
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun LoadingScreen() {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            CircularProgressIndicator()
        }
    }

    //权限申请
    suspend fun checkAndRequestPermissions(): Boolean {
        // Runs on the main thread, where the permission callback is also delivered, so
        // permissionContinuation is written and read on a single thread.
        return withContext(Dispatchers.Main) {
            try {
                if (!allPermissionsGranted()) {
                    // Suspends until onRequestPermissionsResult resumes it. When the permissions
                    // are already granted, this request is skipped entirely.
                    suspendCancellableCoroutine<Boolean> { continuation ->
                        permissionContinuation = continuation
                        ActivityCompat.requestPermissions(
                            this@MainActivity,
                            REQUIRED_PERMISSIONS,
                            REQUEST_CODE_PERMISSIONS
                        )
                    }
                }
                // Grant state is checked again here rather than using the resumed value, so the
                // result reflects the state after the dialog.
                allPermissionsGranted()
            } catch (e: Exception) {
                Log.e("MainActivity", "Permission check failed", e)
                // An exception makes the caller see false, the same answer as a denial.
                false
            }
        }
    }
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                // 所有权限都已授予
                Log.d("MainActivity", "All permissions granted")
            } else {
                Log.w("MainActivity", "Permissions not granted")
            }
            // Resumes the waiting caller with the current grant state. The field is then cleared
            // so a later callback with the same code does not resume an already-resumed
            // continuation, which would throw.
            permissionContinuation?.resume(allPermissionsGranted())
            permissionContinuation = null
        }
    }

    // 检查所有权限是否已授予
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        // Each permission is checked against baseContext. A single denied entry makes the whole
        // result false.
        ContextCompat.checkSelfPermission(
            baseContext,
            it
        ) == PackageManager.PERMISSION_GRANTED
    }
    private fun setupExceptionHandler() {
        // The platform's handler, called after logging, ends the process.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // Installs a process-wide handler that logs the thread name and throwable before handing
        // off to the previous default handler.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Log.e("MainActivity", "Uncaught exception in thread ${thread.name}", throwable)
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    private fun setScreenResolution() {
        try {
            // 设置窗口标志
            window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)

            // 设置固定分辨率
            window.setLayout(1080, 1920)

            // 设置窗口大小
            val params = window.attributes
            params.width = 1080
            params.height = 1920
            window.attributes = params
        } catch (e: Exception) {
            Log.e("MainActivity", "设置屏幕分辨率失败", e)
        }
    }

}
