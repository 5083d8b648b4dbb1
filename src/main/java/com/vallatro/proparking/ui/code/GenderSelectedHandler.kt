/*
 * Applies a chosen gender pair: the string is shown in tv_gender and the integer is stored as the
 * activity's gender.
 */
package com.vallatro.proparking.ui.code

import android.widget.TextView
import com.vallatro.proparking.R

class GenderSelectedHandler(private val activity: CodeEditActivity) :
    (Pair<Int, String>) -> Unit {
    override fun invoke(it: Pair<Int, String>) {
        val tvGender = activity.findViewById<TextView>(R.id.tv_gender)
        tvGender.setText(it.second)
        activity.gender = it.first
    }
}
