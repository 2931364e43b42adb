/*
 * Downloads a URL to a local file as a WorkManager background job, streaming the response body in
 * 4 KiB chunks on the IO dispatcher and publishing progress data under the companion's keys. The
 * input data must carry the source URL and the target path. A missing key, a non-200 response, a
 * thrown exception or a stop all end in failure, and only a complete read ends in success. During
 * the transfer, progress carries the success status, then switches to cancel on a stop or to
 * finish at the end.
 */
package com.ad.core.podcast.internal

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    /**
     * These constants are the keys and status values written into the input and progress data
     * below.
     */
    companion object {
        const val FROM_URL = "from"
        const val TO_FILE = "to"
        const val DOWNLOADED = "total"
        const val FILE_LENGTH = "fileLength"
        const val STATUS = "status"
        const val STATUS_SUCCESS = "success"
        const val STATUS_FINISH = "finish"
        const val STATUS_CANCEL = "cancel"
        const val STATUS_ERROR = "error"
        const val ERROR = "error"
        const val TAG = "DownloadWorker"
    }

    override suspend fun doWork(): Result {
        // A missing key fails at once, before any network work.
        val fromURL = inputData.getString(FROM_URL) ?: return Result.failure()
        val toFile = inputData.getString(TO_FILE) ?: return Result.failure()
        return withContext(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                val url = URL(fromURL)
                connection = url.openConnection() as HttpURLConnection
                connection.connect()
                // The value is -1 when the server sends no length, so FILE_LENGTH can be -1.
                val fileLength = connection.contentLength.toLong()
                // Any other code, such as 206 or an unfollowed redirect, fails before the file is
                // opened or any progress is posted.
                when (connection.responseCode) {
                    HttpURLConnection.HTTP_OK -> {}
                    else -> return@withContext Result.failure()
                }
                // The file is opened with append set to false, so an existing file is truncated.
                connection.inputStream.buffered().use { input ->
                    FileOutputStream(toFile, false).use { output ->
                        var total = 0L
                        // Subtracting the interval rather than zeroing carries leftover bytes into
                        // the next period, so a count of 102500 leaves 100.
                        var sinceLastProgress = 0L
                        val data = ByteArray(1024 * 4)
                        // progress is reported once per this many bytes read
                        val progressInterval = 1024L * 100
                        setProgress(workDataOf(DOWNLOADED to 0, FILE_LENGTH to fileLength, STATUS to STATUS_SUCCESS))
                        while (true) {
                            // A read can return fewer bytes than the buffer holds, and returns -1
                            // only at the end of the stream.
                            val count = input.read(data, 0, data.size)
                            if (count == -1) break
                            total += count
                            sinceLastProgress += count
                            output.write(data, 0, count)
                            // Checked after the write, so the chunk just read is already in the
                            // file when the stop is seen. A stopped download ends as a failure.
                            if (isStopped) {
                                setProgress(
                                    workDataOf(
                                        DOWNLOADED to total,
                                        FILE_LENGTH to fileLength,
                                        STATUS to STATUS_CANCEL
                                    )
                                )
                                return@withContext Result.failure()
                            }
                            if (sinceLastProgress < progressInterval) continue
                            sinceLastProgress -= progressInterval
                            setProgress(
                                workDataOf(
                                    DOWNLOADED to total,
                                    FILE_LENGTH to fileLength,
                                    STATUS to STATUS_SUCCESS
                                )
                            )
                        }
                        output.flush()
                    }
                }
                // The final report uses fileLength rather than total, so with an unknown length
                // both values are -1.
                setProgress(
                    workDataOf(
                        DOWNLOADED to fileLength,
                        FILE_LENGTH to fileLength,
                        STATUS to STATUS_FINISH
                    )
                )
                return@withContext Result.success()
            } catch (error: IOException) {
                Result.failure()
            } catch (error: Exception) {
                Result.failure()
            } finally {
                // Every way out, failures included, releases the connection.
                connection?.disconnect()
            }
        }
    }

}
