/*
 * A static fragment whose only action is the tv_get button, which opens TrolleyActivity; initData
 * loads nothing.
 */
package com.vallatro.proparking.ui.home

import android.content.Intent
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseFragment
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView
import com.vallatro.proparking.ui.trolley.TrolleyActivity

class LoseFragment : BaseFragment() {

    override fun getLayoutResId(): Int {
        return R.layout.fragment_lose
    }

    override fun initData() {

    }

    override fun initView() {
        view!!.findViewById<QMUIAlphaTextView>(R.id.tv_get).setOnClickListener {
            // The activity check skips the click while the fragment is detached, because the
            // Intent needs an activity context.
            if (activity != null) {
                startActivity(activity?.let { Intent(it, TrolleyActivity::class.java) })
            }
        }
    }

}
