/*
 * Device helpers: they apply the app-wide night mode chosen by BALPlayer.appTheme and turn the
 * media stream volume into a percentage.
 */
package com.talvafen.commons.utils

import android.app.Activity
import android.media.AudioManager
import androidx.appcompat.app.AppCompatDelegate
import com.talvafen.panther.sdk.BALPlayer

object BALDeviceUtils {
    /** Day/night mode from the app's theme: BAL_LIGHT, BAL_DARK, else the system's. */
    fun setThemeMode(activity: Activity) {
        // setDefaultNightMode is process-wide, so the choice reaches every activity and not only
        // the one passed in.
        AppCompatDelegate.setDefaultNightMode(
            when (BALPlayer.appTheme) {
                "BAL_LIGHT" -> AppCompatDelegate.MODE_NIGHT_NO
                "BAL_DARK" -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    /** Media volume in percent (0 without an audio manager). */
    fun volumeLevel(audioManager: AudioManager?): Int = audioManager?.let {
        // Multiplying before dividing keeps precision: volume 7 of max 15 gives 700 / 15 = 46,
        // truncated.
        it.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / it.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    } ?: 0
}
