package com.vallatro.proparking.utils.appupdate

import java.io.File

interface CallBacks {

    /** What UpdateManager.download reports to its caller; progress is in percent. */
    interface UpdateFinalCallback {
        fun onStart()
        fun setMax(totalSize: Long)
        fun onProgress(progress: Int, totalSize: Long)

        /** True opens the installer for the file. */
        fun onFinish(file: File?): Boolean
        fun onError(msg: String?)
    }

    /** What a download manager reports while it writes the file; sizes in bytes, -1 when unknown. */
    interface DownloadCallback {
        fun onStart(totalSize: Long)
        fun onProgress(current: Long, totalSize: Long)
        fun onFinish(file: File)
        fun onError(msg: String?)
    }
}
