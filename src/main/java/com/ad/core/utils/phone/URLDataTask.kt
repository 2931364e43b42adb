/*
 * Sends one HTTP request with the given method, headers, optional body and timeout on an IO
 * coroutine. It then calls the listener with a success holding the body text, or with a failure.
 * Every outcome, a thrown exception included, ends in one listener call made on the IO thread.
 */
package com.ad.core.utils.phone

import com.obleno.common.Utils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** One HTTP request, run off the main thread; the listener gets the reply's body or the failure. */
class URLDataTask(
    private val url: String,
    private val httpMethod: Utils.HttpMethodEnum,
    private val headers: Map<String, String>,
    private val httpBody: ByteArray?,
    private val timeout: Int
) {
    fun execute(listener: (ResultIO<String, Exception>) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val result: ResultIO<String, Exception> = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = httpMethod.name
                    // The same timeout, in milliseconds, bounds both connecting and each read, and
                    // zero means no limit for HttpURLConnection.
                    connection.connectTimeout = timeout
                    connection.readTimeout = timeout
                    headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
                    // doOutput must be set before the output stream is opened; with a null body
                    // the request goes out without one.
                    if (httpBody != null) {
                        connection.doOutput = true
                        connection.outputStream.use { it.write(httpBody) }
                    }
                    // Any status outside 2xx is a failure.
                    if (connection.responseCode in 200..299) {
                        // The body is decoded as UTF-8 and read whole into memory.
                        ResultIO.Success(connection.inputStream.reader().use { it.readText() })
                    } else {
                        // For a status such as 404 the body is not read, and the failure carries
                        // the code and the URL.
                        ResultIO.Failure(IOException("HTTP ${connection.responseCode} from $url"))
                    }
                } finally {
                    // The connection is closed after success, after a non-2xx status and after an
                    // exception alike, once the body has been read.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                // Malformed URLs, timeouts and I/O errors all end here as a failure instead of
                // ending the coroutine.
                ResultIO.Failure(e)
            }
            listener(result)
        }
    }
}
