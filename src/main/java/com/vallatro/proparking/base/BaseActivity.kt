/*
 * Base for screens that applies the density adjustment before any layout is inflated, registers
 * itself with the activity manager while alive, and runs setup in a fixed order: layout, then
 * initView, then initData.
 */
package com.vallatro.proparking.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vallatro.proparking.utils.AppManagerUtil
import com.vallatro.proparking.utils.ScreenAdaptUtil

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
//适配主要添加的代码
        ScreenAdaptUtil.setCustomDensity(this, application)
        super.onCreate(savedInstanceState)
        AppManagerUtil.instance().attachActivity(this)
        // A layout id of 0 or less skips setContentView, so a subclass can set its content itself.
        if (getLayoutResId() > 0) {
            setContentView(getLayoutResId())
        }
        initView()
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManagerUtil.instance().detachActivity(this)
    }

    abstract fun getLayoutResId(): Int

    abstract fun initView()

    abstract fun initData()
}
