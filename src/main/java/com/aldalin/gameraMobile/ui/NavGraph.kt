/*
 * Wires three screens into one Compose navigation host that opens on the device list, which can
 * navigate to the camera, and the camera to the gallery. The device-list, Connect IQ and
 * activation view models come from the caller and are shared across destinations, while the camera
 * view model is obtained inside its own destination and so is scoped to that back stack entry.
 */
package com.aldalin.gameraMobile.ui

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.aldalin.gameraMobile.ui.screens.CameraScreen
import com.aldalin.gameraMobile.ui.screens.DeviceListScreen
import com.aldalin.gameraMobile.ui.screens.PreviewScreen
import com.aldalin.gameraMobile.viewmodels.ActivationViewModel
import com.aldalin.gameraMobile.viewmodels.CameraViewModel
import com.aldalin.gameraMobile.viewmodels.ConnectIQAppViewModel
import com.aldalin.gameraMobile.viewmodels.DeviceListViewModel

/**
 * These route strings both register the destinations and serve as navigate targets, so each must
 * match exactly in both places.
 */
private const val ROUTE_DEVICE_LIST = "deviceList"
private const val ROUTE_CAMERA = "camera"
private const val ROUTE_GALLERY = "gallery"

@Composable
fun NavGraph(
    navController: NavHostController,
    deviceListViewModel: DeviceListViewModel,
    connectIQViewModel: ConnectIQAppViewModel,
    activationViewModel: ActivationViewModel,
    modifier: Modifier = Modifier
) {
    NavHost(navController = navController, startDestination = ROUTE_DEVICE_LIST, modifier = modifier) {
        composable(ROUTE_DEVICE_LIST) {
            DeviceListScreen(
                devicesViewModel = deviceListViewModel,
                appViewModel = connectIQViewModel,
                activationViewModel = activationViewModel,
                onNavigateToCamera = { navController.navigate(ROUTE_CAMERA) }
            )
        }
        composable(ROUTE_CAMERA) {
            // Create AndroidViewModel instance with the application context
            val context = LocalContext.current
            // AndroidViewModelFactory needs an Application, so the composition context is taken
            // down to its application context before the cast.
            val application = context.applicationContext as Application
            val cameraViewModel: CameraViewModel = viewModel(
                factory = ViewModelProvider.AndroidViewModelFactory(application)
            )
            // The back callback releases the camera before popping, so the camera is freed before
            // leaving this screen.
            CameraScreen(
                viewModel = cameraViewModel,
                connectIQViewModel = connectIQViewModel,
                onNavigateToGallery = { navController.navigate(ROUTE_GALLERY) },
                onBackPressed = {
                    cameraViewModel.releaseCamera()
                    navController.popBackStack()
                }
            )
        }
        composable(ROUTE_GALLERY) {
            // Navigating up from the gallery returns to the previous back stack entry, normally
            // the camera.
            PreviewScreen(
                onNavigateBack = { navController.navigateUp() }
            )
        }
    }
}
