/*
 * Decides whether the app may run in full and publishes that decision as a StateFlow of
 * ActivationState for the UI. On creation it checks three things in order: a Play Store install,
 * then a stored encrypted activation record or a server lookup by device id, then a one-hour trial
 * timed from the first launch. A code the user enters is checked with the server first and then
 * with InstallationUtils. Server activations are saved as JSON through EncryptedFile in two
 * copies, internal and external, and reads try the external copy first. The trial start time lives
 * in a Preferences DataStore.
 */
package com.aldalin.gameraMobile.viewmodels

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.security.crypto.EncryptedFile
import androidx.security.crypto.MasterKey
import com.aldalin.gameraMobile.network.RetrofitClient
import com.aldalin.gameraMobile.network.VerifyCodeRequest
import com.aldalin.gameraMobile.network.VerifyDeviceRequest
import com.aldalin.gameraMobile.utils.InstallationUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.charset.StandardCharsets

class ActivationViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts as Loading until the init coroutine settles on a state; only this class writes it,
     * and the UI reads the read-only view below.
     */
    private val _activationState = MutableStateFlow<ActivationState>(ActivationState.Loading)
    val activationState: StateFlow<ActivationState> = _activationState.asStateFlow()

    // 内部存储文件
    private val activationFile = File(application.filesDir, ACTIVATION_FILE_NAME)

    // 外部存储隐藏文件
    private val externalActivationFile: File? by lazy {
        // Resolves to null when external storage is unavailable, the hidden folder cannot be
        // created, or anything throws. A null value makes both saving and reading skip the
        // external copy entirely. Being lazy, the folder is created on first use, not at
        // construction.
        try {
            getApplication<Application>().getExternalFilesDir(null)?.let { externalDir ->
                File(externalDir, HIDDEN_FOLDER_NAME).also { hiddenFolder ->
                    if (!hiddenFolder.exists()) {
                        if (hiddenFolder.mkdirs()) {
                            android.util.Log.d("ActivationViewModel", "Created hidden folder at: ${hiddenFolder.absolutePath}")
                        } else {
                            android.util.Log.e("ActivationViewModel", "Failed to create hidden folder at: ${hiddenFolder.absolutePath}")
                            // Returns from the whole lazy initializer, so a failed mkdirs yields
                            // null rather than a File in a folder that does not exist.
                            return@lazy null
                        }
                    }
                }.let { hiddenFolder -> File(hiddenFolder, ACTIVATION_FILE_NAME) }
            } ?: run {
                android.util.Log.e("ActivationViewModel", "External directory is null")
                null
            }
        } catch (e: Exception) {
            android.util.Log.e("ActivationViewModel", "Error setting up external file", e)
            null
        }
    }

    private val apiService = RetrofitClient.getActivationService()

    /**
     * ignoreUnknownKeys lets a stored record that has extra fields still decode into
     * ActivationData instead of throwing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
    }

    /**
     * Maps Trial, Expired and InvalidCode to true; Loading, Verifying, Activated and Error map to
     * false. Until a collector subscribes, the value stays at the initial false.
     */
    val shouldShowActivation: StateFlow<Boolean> = activationState.map {
        it is ActivationState.Trial || it is ActivationState.Expired || it is ActivationState.InvalidCode
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(),
        initialValue = false
    )

    /**
     * Built once, on the first encrypt or decrypt, and shared by every EncryptedFile this class
     * creates, so both copies use the same key.
     */
    private val masterKey by lazy {
        MasterKey.Builder(getApplication())
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
    }

    init {
        // The checks run in order and stop at the first success, so a Play Store install never
        // touches storage or the network. Any exception escaping them, including from the trial
        // DataStore, ends in Error rather than leaving the state at Loading.
        viewModelScope.launch {
            try {
                if (InstallationUtils.isInstalledFromPlayStore(getApplication())) {
                    _activationState.value = ActivationState.Activated
                    return@launch
                }

                // 首先检查本地保存的激活状态
                if (checkLocalActivation()) {
                    _activationState.value = ActivationState.Activated
                    return@launch
                }

                // 如果本地没有激活记录，检查试用期
                checkTrialPeriod()
            } catch (e: Exception) {
                android.util.Log.e("ActivationViewModel", "Error in initialization", e)
                _activationState.value = ActivationState.Error("初始化失败")
            }
        }
    }

    /**
     * Returns true when the stored record's device id matches this device. Otherwise it returns
     * whatever the server says; a thrown exception gives false.
     */
    private suspend fun checkLocalActivation(): Boolean {
        return try {
            val activationData = readEncryptedData()
            // A record saved on another device fails this test, because only the device id is
            // compared.
            if (activationData != null && isActivationValid(activationData)) {
                android.util.Log.d("ActivationViewModel", "Local activation is valid")
                true
            } else {
                // 本地没有有效的激活记录，检查设备是否在线注册
                android.util.Log.d("ActivationViewModel", "Local activation not found, trying network verification")
                // Being registered online also counts as activated, and that call may write a
                // fresh local record for the next launch.
                verifyDeviceOnline()
            }
        } catch (e: Exception) {
            android.util.Log.e("ActivationViewModel", "Error checking activation", e)
            false
        }
    }

    /**
     * True whenever the server reports the device valid, even if it sends no activationCode; in
     * that case nothing is saved and the next launch asks the server again. A network or parse
     * exception yields false, so init falls back to the trial check.
     */
    private suspend fun verifyDeviceOnline(): Boolean {
        return try {
            val deviceId = InstallationUtils.getDeviceId(getApplication())
            val response = apiService.verifyDevice(VerifyDeviceRequest(deviceId))

            if (response.isValid) {
                android.util.Log.d("ActivationViewModel", "Device verified online successfully")
                response.activationCode?.let { activationCode ->
                    // 保存从服务器获取的激活信息
                    saveEncryptedData(
                        ActivationData(
                            deviceId = deviceId,
                            activatedAt = System.currentTimeMillis(),
                            activationCode = activationCode
                        )
                    )
                    android.util.Log.d("ActivationViewModel", "Saved new activation data from server")
                }
                true
            } else {
                android.util.Log.d("ActivationViewModel", "Device verification failed: ${response.message}")
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("ActivationViewModel", "Error verifying device online", e)
            false
        }
    }

    /**
     * Valid means only that the stored deviceId equals the current one; activatedAt and
     * activationCode are not examined here.
     */
    private suspend fun isActivationValid(data: ActivationData): Boolean {
        val deviceId = data.deviceId
        val currentId = InstallationUtils.getDeviceId(getApplication())
        return deviceId == currentId
    }

    /**
     * Sets Verifying while the request runs, then Activated, InvalidCode or Error. The context is
     * used only by the local fallback check.
     */
    fun activateWithCode(context: Context, redemptionCode: String) {
        viewModelScope.launch {
            try {
                _activationState.value = ActivationState.Verifying
                // 首先尝试在线激活
                val normalizedCode = redemptionCode.trim()
                val response = apiService.verifyCode(
                    VerifyCodeRequest(
                        code = normalizedCode,
                        deviceId = InstallationUtils.getDeviceId(getApplication())
                    )
                )

                if (response.valid) {
                    // 在线激活成功
                    val deviceId = InstallationUtils.getDeviceId(getApplication())
                    // A valid response without an activationCode throws here; the catch below
                    // turns that into the Error state, and nothing is saved.
                    val activationCode = response.activationCode!!
                    saveEncryptedData(
                        ActivationData(
                            deviceId = deviceId,
                            activatedAt = System.currentTimeMillis(),
                            activationCode = activationCode
                        )
                    )
                    _activationState.value = ActivationState.Activated
                    android.util.Log.d("ActivationViewModel", "Activation successful")
                } else {
                    android.util.Log.d("ActivationViewModel", "Try Activation")
                    // When the server rejects the code, the local check decides instead. Its
                    // success is not written to storage, so the next init runs the full check
                    // again.
                    if (InstallationUtils.verifyActivationCode(context, redemptionCode) == true)
                    {
                        _activationState.value = ActivationState.Activated

                    }
                    else
                    {
                        _activationState.value = ActivationState.InvalidCode(
                            "Invalid activation code"
                        )
                    }

                }
            } catch (e: Exception) {
                // Shows the exception's own message when it has one, such as a network failure,
                // otherwise a generic text.
                _activationState.value = ActivationState.Error(
                    e.message ?: "Activation failed"
                )
                android.util.Log.e("ActivationViewModel", "Error during activation", e)
            }
        }
    }
    /**
     * Encodes once and writes the same bytes to both locations. Each write has its own try, so a
     * failure on one copy leaves the other attempt unaffected, and no error reaches the caller.
     */
    private fun saveEncryptedData(data: ActivationData) {
        try {
            val jsonString = json.encodeToString<ActivationData>(data)
            val dataBytes = jsonString.toByteArray(StandardCharsets.UTF_8)

            // 保存到内部存储
            try {
                // A new EncryptedFile wrapper is built for each file, with the shared master key
                // and 4KB-segment streaming encryption.
                val encryptedFile = getEncryptedFile(activationFile)
                encryptedFile.openFileOutput().use { output ->
                    output.write(dataBytes)
                }
                android.util.Log.d("ActivationViewModel", "Saved to internal storage at: ${activationFile.absolutePath}")
            } catch (e: Exception) {
                android.util.Log.e("ActivationViewModel", "Error saving to internal storage", e)
            }

            // 保存到外部存储
            externalActivationFile?.let { extFile ->
                try {
                    // Skipped entirely when externalActivationFile is null.
                    val encryptedFile = getEncryptedFile(extFile)
                    encryptedFile.openFileOutput().use { output ->
                        output.write(dataBytes)
                    }
                    android.util.Log.d("ActivationViewModel", "Saved to external storage at: ${extFile.absolutePath}")
                } catch (e: Exception) {
                    android.util.Log.e("ActivationViewModel", "Error saving to external storage", e)
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("ActivationViewModel", "Error saving encrypted data", e)
        }
    }

    /**
     * Binds a plain File path to the shared master key; the wrapper itself holds no data and is
     * cheap to rebuild per read or write.
     */
    private fun getEncryptedFile(file: File): EncryptedFile {
        return EncryptedFile.Builder(
            getApplication(),
            file,
            masterKey,
            EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB
        ).build()
    }

    /**
     * Tries the external copy first. If it is missing, empty, or fails to decrypt or decode, the
     * internal copy is tried. Returns null when neither copy yields a record.
     */
    private fun readEncryptedData(): ActivationData? {
        // 首先尝试从外部存储读取
        externalActivationFile?.let { extFile ->
            try {
                // An existing but zero-length file is treated like a missing one and not
                // decrypted.
                if (extFile.exists() && extFile.length() > 0) {
                    val encryptedFile = getEncryptedFile(extFile)
                    val output = ByteArrayOutputStream()
                    encryptedFile.openFileInput().use { input ->
                        input.copyTo(output)
                    }
                    val jsonString = String(output.toByteArray(), StandardCharsets.UTF_8)
                    android.util.Log.d("ActivationViewModel", "Successfully read from external storage")
                    // This return leaves readEncryptedData itself, not just the let block, so the
                    // internal copy is read only when this line is not reached.
                    return json.decodeFromString<ActivationData>(jsonString)
                }
            } catch (e: Exception) {
                android.util.Log.e("ActivationViewModel", "Error reading external file", e)
            }
        }

        // 如果外部存储读取失败，尝试从内部存储读取
        return try {
            // Returns null from the whole function, so a missing internal file is not logged as an
            // error.
            if (!activationFile.exists() || activationFile.length() <= 0) {
                return null
            }

            val encryptedFile = getEncryptedFile(activationFile)
            val output = ByteArrayOutputStream()
            encryptedFile.openFileInput().use { input ->
                input.copyTo(output)
            }

            val jsonString = String(output.toByteArray(), StandardCharsets.UTF_8)
            android.util.Log.d("ActivationViewModel", "Successfully read from internal storage")
            json.decodeFromString<ActivationData>(jsonString)
        } catch (e: Exception) {
            android.util.Log.e("ActivationViewModel", "Error reading encrypted data", e)
            null
        }
    }

    /**
     * Sets Trial with the remaining milliseconds, or Expired. On the first run it stores the
     * current time as the install time and grants the full hour.
     */
    private suspend fun checkTrialPeriod() {
        val context = getApplication<Application>()
        val INSTALL_TIME_KEY = longPreferencesKey("install_time")
        // A missing key reads as 0L, which the next check treats as a first launch.
        val installTime = context.dataStore.data.map { preferences ->
            preferences[INSTALL_TIME_KEY] ?: 0L
        }.first()

        if (installTime == 0L) {
            // 第一次安装，记录安装时间
            context.dataStore.edit { preferences ->
                preferences[INSTALL_TIME_KEY] = System.currentTimeMillis()
            }
            _activationState.value = ActivationState.Trial(ONE_HOURS_MS)
        } else {
            // 检查是否在试用期内
            val currentTime = System.currentTimeMillis()
            // Remaining time is the hour minus the time elapsed since install. Installed 20
            // minutes ago: 3,600,000 - 1,200,000 = 2,400,000 ms left.
            val trialRemaining = 1 * ONE_HOURS_MS - (currentTime - installTime)
            // Exactly one hour elapsed gives 0, which is still a Trial with zero time; Expired
            // starts one millisecond later.
            if (trialRemaining >= 0) {
                _activationState.value = ActivationState.Trial(trialRemaining)
            } else {
                _activationState.value = ActivationState.Expired
            }
        }
    }

    companion object {
        // 先创创建分别存放到 应用数据文件 和 应用私有文件 两处地址
        private const val ACTIVATION_FILE_NAME : String = "software_license.dat"
        /**
         * The leading dot hides the folder from default listings on Unix-like file systems.
         */
        private const val HIDDEN_FOLDER_NAME = ".gamera_config"


        // 试用期时长（1小时）
        private const val ONE_HOURS_MS = 1 * 60 * 60 * 1000L
        /**
         * Declared once in the companion, so every instance shares the single DataStore file named
         * "settings" where the install time is kept.
         */
        private val Application.dataStore by preferencesDataStore(name = "settings")
    }
}
