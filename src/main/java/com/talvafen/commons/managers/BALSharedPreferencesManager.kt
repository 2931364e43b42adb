/*
 * Wraps one private preferences file behind a singleton held by the companion. init builds it from
 * the application context, and instance returns it or throws if init has not run.
 */
package com.talvafen.commons.managers

import android.content.Context
import android.content.SharedPreferences

/** The app-wide SharedPreferences wrapper. The Application calls [init] before anything reads it. */
class BALSharedPreferencesManager private constructor(context: Context) {
    val sp: SharedPreferences = context.getSharedPreferences("bal_preferences", Context.MODE_PRIVATE)

    fun getString(key: String): String? = sp.getString(key, null)

    fun getBoolean(key: String, default: Boolean): Boolean = sp.getBoolean(key, default)

    fun edit(): SharedPreferences.Editor = sp.edit()

    companion object {
        // Holds the single manager; calling init again replaces it with a new wrapper over the
        // same file.
        private var manager: BALSharedPreferencesManager? = null

        fun init(context: Context) {
            manager = BALSharedPreferencesManager(context.applicationContext)
        }

        // Fails fast with IllegalStateException instead of returning null before init.
        val instance: BALSharedPreferencesManager
            get() = manager ?: throw IllegalStateException("BALSharedPreferencesManager.init was not called")

        // JvmName gives Java callers getInstanceOf, because the instance property already compiles
        // to getInstance.
        @JvmName("getInstanceOf")
        fun getInstance(): BALSharedPreferencesManager = instance

        // Unlike the instance method, this takes a default: getString("k", "x") gives "x" when k
        // is absent.
        fun getString(key: String, default: String): String? = instance.sp.getString(key, default)
    }
}
