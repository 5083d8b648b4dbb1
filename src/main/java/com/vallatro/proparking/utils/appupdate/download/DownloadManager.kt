package com.vallatro.proparking.utils.appupdate.download

import com.vallatro.proparking.utils.appupdate.CallBacks
import java.io.File

/** Fetches [url] into [target], reporting to [callback]. */
interface DownloadManager {
    fun download(url: String, target: File, callback: CallBacks.DownloadCallback)
}
