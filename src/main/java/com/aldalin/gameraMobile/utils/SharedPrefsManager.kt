/*
 * Wraps one private SharedPreferences file for reading and writing booleans and ints by key.
 * newInstance builds a new wrapper on each call, but every wrapper opens the same named file.
 */
package com.aldalin.gameraMobile.utils

import android.content.Context
import android.content.SharedPreferences

class SharedPrefsManager private constructor(private val context: Context){
    private val preferences: SharedPreferences
    init {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    }

    fun putBoolean(key: String, value: Boolean) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return preferences.getBoolean(key, defValue)
    }

    fun getInt(key: String, defValue: Int): Int {
        return preferences.getInt(key, defValue)
    }

    companion object {
        private const val PREFERENCES = "sPrefs"
        @Synchronized
        fun newInstance(context: Context): SharedPrefsManager {
            return SharedPrefsManager(context)
        }
    }
}
