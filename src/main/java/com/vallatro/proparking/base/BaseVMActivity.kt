/*
 * Adds a ViewModel whose class the subclass supplies through getVmClass. It is created before the
 * base setup runs, so initView and initData can already use it. Its exception LiveData is observed
 * afterwards and each error goes to onError, which does nothing unless overridden.
 */
package com.vallatro.proparking.base

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.vallatro.proparking.custom.dialog.DialogDelegate
import com.vallatro.proparking.custom.dialog.LoadingDialog
import kotlin.properties.Delegates

abstract class BaseVMActivity<VM : BaseViewModel> : BaseActivity() {

    /**
     * Reading this before it is assigned throws IllegalStateException, so a subclass whose
     * getVmClass returns null must also override startObserve.
     */
    var vm: VM by Delegates.notNull()

    val loadingPop: LoadingDialog by DialogDelegate(initializer = { LoadingDialog(this) })


    override fun onCreate(savedInstanceState: Bundle?) {
        initVM()
        super.onCreate(savedInstanceState)
        startObserve()
    }

    /**
     * 观察vm回调结果
     */
    open fun startObserve() {
        vm.mException.observe(this, object : Observer<Throwable> {
            override fun onChanged(t: Throwable?) {
                t?.let {
                    onError(it)
                }
            }
        })
    }

    /**
     * 发生错误
     */
    open fun onError(it: Throwable) {
    }

    private fun initVM() {
        getVmClass()?.let {
            // The provider is scoped to this activity, so the same instance is returned again
            // after a configuration change.
            vm = ViewModelProviders.of(this).get(it)
        }
    }

    open fun getVmClass(): Class<VM>? {
        return null
    }

}
