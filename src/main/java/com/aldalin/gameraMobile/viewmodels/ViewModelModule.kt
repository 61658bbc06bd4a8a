/*
 * Builds ViewModelProvider factories for both view models. The device-list factory captures one
 * ConnectIQAppViewModel instance, so that instance is shared with each DeviceListViewModel the
 * factory creates.
 */
package com.aldalin.gameraMobile.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

object ViewModelModule {
    fun provideConnectIQAppViewModelFactory(application: Application): ViewModelProvider.Factory {
        return viewModelFactory {
            initializer {
                ConnectIQAppViewModel(application)
            }
        }
    }

    fun provideDeviceListViewModelFactory(connectIQAppViewModel: ConnectIQAppViewModel): ViewModelProvider.Factory {
        return viewModelFactory {
            initializer {
                DeviceListViewModel(connectIQAppViewModel)
            }
        }
    }
}
