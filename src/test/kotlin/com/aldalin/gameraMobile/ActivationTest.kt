/*
 * Checks ActivationViewModel's trial and expiry states against ActivationServerStub, which prepare
 * installs. Each test creates a fresh view model, waits until its state is neither Loading nor
 * Verifying, and then asserts on that final state. The expiry test first writes an install time
 * two hours in the past into the "settings" preferences file, and only then creates the view
 * model.
 */
package com.aldalin.gameraMobile

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import com.aldalin.gameraMobile.stubs.ActivationServerStub
import com.aldalin.gameraMobile.viewmodels.ActivationState
import com.aldalin.gameraMobile.viewmodels.ActivationViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * One hour in milliseconds, the trial length these tests expect.
 */
private const val HOUR = 3_600_000L

/**
 * Waits for a final state so the casts and assertions below never see Loading or Verifying;
 * settleUntil fails the test if that takes longer than its default time.
 */
private fun settledState(viewModel: ActivationViewModel): ActivationState {
    settleUntil { viewModel.activationState.value !in listOf(ActivationState.Loading, ActivationState.Verifying) }
    return viewModel.activationState.value
}

@RunWith(RobolectricTestRunner::class)
class ActivationTest {
    @Test fun theTrialHourCountsDownFromTheFirstStart() {
        prepare()
        val first = settledState(ActivationViewModel(app())) as ActivationState.Trial
        // A short pause so the second view model's remaining time is measurably smaller than the
        // first.
        Thread.sleep(20)
        val later = settledState(ActivationViewModel(app())) as ActivationState.Trial
        // Startup and verification may use up to one minute, so for example any value from
        // 3,540,000 to 3,600,000 ms passes.
        assertTrue(first.remainingTimeMs in (HOUR - 60_000)..HOUR)
        // Both view models count from the same stored first start, so the second value is lower
        // rather than starting again at a full hour.
        assertTrue(later.remainingTimeMs < first.remainingTimeMs)
        assertTrue(ActivationServerStub.requests.any { it.startsWith("/api/verify-device") })
    }
}

@RunWith(RobolectricTestRunner::class)
class ActivationExpiryTest {
    @Test fun anInstallOverAnHourOldIsExpired() {
        prepare()
        // The first start happened two hours ago.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        val store = PreferenceDataStoreFactory.create(scope = scope) { app().preferencesDataStoreFile("settings") }
        runBlocking {
            store.edit { it[longPreferencesKey("install_time")] = System.currentTimeMillis() - 2 * HOUR }
            // Cancelling the scope's job releases this DataStore before the view model opens the
            // same file, because only one DataStore may be active for a file in a process.
            scope.coroutineContext[kotlinx.coroutines.Job]!!.cancelAndJoin()
        }
        assertEquals(ActivationState.Expired, settledState(ActivationViewModel(app())))
    }
}
