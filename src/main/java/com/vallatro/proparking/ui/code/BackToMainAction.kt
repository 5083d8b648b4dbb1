/*
 * Callable action that starts MainActivity from the given CodeEditActivity; it does not call
 * finish on the caller.
 */
package com.vallatro.proparking.ui.code

import android.content.Intent
import com.vallatro.proparking.ui.home.MainActivity

class BackToMainAction(private val activity: CodeEditActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(activity, MainActivity::class.java)
        activity.startActivity(intent)
    }
}
