/*
 * Runs each submitted task on the main thread by posting it to a main-looper Handler.
 */
package com.aldalin.gameraMobile.utils

import android.os.Handler
import android.os.Looper

class MainExecutor : ThreadExecutor(Handler(Looper.getMainLooper())) {
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
