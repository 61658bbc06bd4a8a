/*
 * Runs each submitted task by posting it to the given handler's looper thread.
 */
package com.aldalin.gameraMobile.utils

import android.os.Handler
import java.util.concurrent.Executor

open class ThreadExecutor(protected val handler: Handler) : Executor {
    override fun execute(runnable: Runnable) {
        handler.post(runnable)
    }
}
