/*
 * Glide and theme helpers for cover images: one sets decoding and caching on a request, the other
 * picks the placeholder for day or night.
 */
package com.talvafen.commons.extensions

import android.content.res.Configuration
import androidx.fragment.app.Fragment
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.talvafen.commons.R

/** Covers are decoded in RGB_565 (half the memory of ARGB_8888) and kept in the disk cache. */
fun <T> RequestBuilder<T>.memoryTreatment(): RequestBuilder<T> =
    format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

/** The placeholder cover for the current (day or night) theme. */
fun Fragment.fallbackImageByTheme(): Int =
    if (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
        /**
         * The mask isolates the night bits of uiMode, so any value but night-yes, undefined
         * included, picks the light cover.
         */
        R.drawable.bal_fallback_cover_dark
    else R.drawable.bal_fallback_cover
