/*
 * Persists whether the user accepted the privacy terms, and a device ID, in a Preferences
 * DataStore. init stores the context's DataStore once. The suspend readers take the first snapshot
 * of its data flow, and the writers change one key inside an edit transaction.
 */
package com.aldalin.gameraMobile.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.first

object PrivacyManager {
    private const val PRIVACY_AGREED = "privacy_agreed"
    private const val DEVICE_ID_KEY = "device_id"
    private const val DATASTORE_NAME = "gamera_preferences"
    
    // 应用级DataStore，在整个应用声明周期中保持一个实例
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = DATASTORE_NAME)
    /**
     * Set only by init, so calling any other method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var appDataStore: DataStore<Preferences>
    
    @JvmName("dataStoreOf")
    private fun getDataStore(context: Context): DataStore<Preferences> {
        return context.dataStore
    }
    
    // 初始化PrivacyManager
    fun init(context: Context) {
        appDataStore = getDataStore(context)
    }
    
    suspend fun isPrivacyAgreed(): Boolean {
        // A key that was never written yields null, so the answer is false until setPrivacyAgreed
        // runs.
        return appDataStore.data.first()[booleanPreferencesKey(PRIVACY_AGREED)] ?: false
    }
    
    suspend fun setPrivacyAgreed(agreed: Boolean) {
        appDataStore.edit { preferences ->
            preferences[booleanPreferencesKey(PRIVACY_AGREED)] = agreed
        }
    }
    
    suspend fun getDeviceId(context: Context): String? {
        // Null until saveDeviceId has stored an ID.
        return appDataStore.data.first()[stringPreferencesKey(DEVICE_ID_KEY)]
    }
    
    suspend fun saveDeviceId(deviceId: String) {
        appDataStore.edit { preferences ->
            preferences[stringPreferencesKey(DEVICE_ID_KEY)] = deviceId
        }
    }
}
