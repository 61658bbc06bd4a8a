/*
 * Shows a toast only when the receiver is an Activity that is not finishing; any other Context,
 * such as the application context, shows nothing and raises no error.
 */
package com.aldalin.gameraMobile.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.Toast

// Toast扩展函数，仅在未结束的Activity中显示
fun Context.showToastSafely(message: String, duration: Int = Toast.LENGTH_SHORT, gravity: Int = Gravity.CENTER) {
    try {
        // 检查Context类型，确保在未结束的Activity环境中
        if (this is Activity && !this.isFinishing) {
            val toast = Toast.makeText(this, message, duration)
            // Zero offsets place the toast exactly at the given gravity.
            toast.setGravity(gravity, 0, 0)
            toast.show()
        }
    } catch (e: Exception) {
        // 捕获异常，确保不会因为Toast显示导致应用崩溃
        Log.e("Toast", "Failed to show toast", e)
    }
}
