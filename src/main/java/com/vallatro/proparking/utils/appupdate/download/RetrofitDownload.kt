/*
 * Downloads a URL into a file by streaming a Retrofit response body and reporting each stage to a
 * DownloadCallback. The callback gets onStart once with the expected size, then onProgress after
 * each chunk, then onFinish once the file is closed. Any failure ends the call with onError
 * instead. Each download call enqueues its own request and shares no state with the others.
 */
package com.vallatro.proparking.utils.appupdate.download

import com.vallatro.proparking.model.api.DownLoadApi
import com.vallatro.proparking.utils.appupdate.CallBacks
import java.io.File
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Streams the file through DownLoadApi; the callbacks, and so the writing, run on the disk executor.
 */
class RetrofitDownload : DownloadManager {

    override fun download(url: String, target: File, callback: CallBacks.DownloadCallback) {
        DownLoadApi().download(url).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val body = response.body()
                // A non-2xx status or a missing body ends the download here with a message such as
                // "HTTP 404", so onStart is never called for it.
                if (!response.isSuccessful || body == null) {
                    callback.onError("HTTP ${response.code()}")
                    return
                }
                try {
                    // OkHttp returns -1 when the length is unknown, so onStart and every
                    // onProgress can receive a total of -1.
                    val total = body.contentLength()
                    callback.onStart(total)
                    // The mkdirs result is ignored; if the directory cannot be made, outputStream
                    // throws an IOException and the catch below reports it.
                    target.parentFile?.mkdirs()
                    var done = 0L
                    body.byteStream().use { input ->
                        target.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // done is the running total, so with a 20000-byte file the calls
                                // carry 8192, 16384 and 20000 if each read fills the buffer.
                                callback.onProgress(done, total)
                            }
                        }
                    }
                    // This runs only after both use blocks have closed their streams, so the file
                    // is complete and flushed when onFinish sees it.
                    callback.onFinish(target)
                } catch (e: IOException) {
                    callback.onError(e.message)
                }
            }

            // This is reached when no HTTP response arrived at all, for example on a connection
            // failure.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onError(t.message)
            }
        })
    }
}
