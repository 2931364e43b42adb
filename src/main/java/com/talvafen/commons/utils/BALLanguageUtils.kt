/*
 * Switches the app language: it sets the JVM default locale, updates the given context's
 * resources, and returns a new context whose configuration carries the locale.
 */
package com.talvafen.commons.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object BALLanguageUtils {
    /** Applies the language to the context's resources and returns a context configured with it. */
    fun setLocale(context: Context, languageCode: String): Context {
        val locale = Locale(languageCode)
        // Changes the default for the whole process, so later formatting and parsing also use this
        // language.
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        return context.createConfigurationContext(configuration)
    }
}
