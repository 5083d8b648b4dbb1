/*
 * Fragment version of the ViewModel screen: onViewCreated creates the fragment-scoped ViewModel
 * from getVMClass, then calls the parent, then observes the exception LiveData and passes each
 * non-null error to onError.
 */
package com.vallatro.proparking.base

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    /**
     * If getVMClass returns null, this stays unset and the default startObserve throws
     * UninitializedPropertyAccessException.
     */
    lateinit var vm: VM

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initVM()
        super.onViewCreated(view, savedInstanceState)
        startObserve()
    }

    /**
     * 观察vm回调结果
     */
    open fun startObserve() {
        // Bound to viewLifecycleOwner, so the observer added for each view is removed when that
        // view is destroyed.
        vm.mException.observe(viewLifecycleOwner, object : Observer<Throwable> {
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
        getVMClass()?.let {
            vm = ViewModelProviders.of(this).get(it)
        }
    }

    open fun getVMClass(): Class<VM>? {
        return null
    }
}
