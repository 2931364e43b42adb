/*
 * Keeps the backend base URL, a shared Gson and a Retrofit builder over both, plus a blocking JSON
 * GET helper. get blocks, so it must run off the main thread; ZCManager calls it on IO.
 */
package com.talvafen.commons.api

import com.google.gson.Gson
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.HttpURLConnection
import java.net.URL

/** The app's backend address and its JSON client. */
object BALApiClient {
    /** The backend's base address: this machine unless the system property "bal.backend" says otherwise. */
    var baseUrl: String = System.getProperty("bal.backend", "http://localhost:8080/")

    val gson = Gson()

    /**
     * A new Retrofit is built on every call, so a changed baseUrl takes effect; Retrofit requires
     * that URL to end with "/".
     */
    fun retrofit(): Retrofit = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson)).build()

    /** A blocking GET of [path] under [baseUrl]; null when the backend can't be reached or answers an error. */
    fun <T> get(path: String, type: Class<T>): T? = try {
        // The leading slash is dropped because baseUrl is expected to end in one, so "/obleno/zc"
        // and "obleno/zc" give the same URL.
        val connection = URL(baseUrl + path.removePrefix("/")).openConnection() as HttpURLConnection
        // Allows up to 5 s to connect and up to 10 s for each read.
        connection.connectTimeout = 5000
        connection.readTimeout = 10000
        try {
            // Only 200 counts, so other 2xx codes also give null.
            if (connection.responseCode != HttpURLConnection.HTTP_OK) null
            else connection.inputStream.reader().use { gson.fromJson(it, type) }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        // Any exception, JSON parse errors included, yields null.
        null
    }
}
