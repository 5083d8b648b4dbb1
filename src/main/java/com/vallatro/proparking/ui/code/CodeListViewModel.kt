/*
 * Fetches a page of code entries of a given type from ShopRepository and posts it to codeList;
 * refreshCodeList resets to page 1 first.
 */
package com.vallatro.proparking.ui.code

import androidx.lifecycle.MutableLiveData
import com.vallatro.proparking.base.BaseViewModel
import com.vallatro.proparking.base.fetch
import com.vallatro.proparking.custom.Refresh
import com.vallatro.proparking.model.ShopRepository
import com.vallatro.proparking.model.bean.CodeInfo
import com.vallatro.proparking.model.bean.XWCList

class CodeListViewModel : BaseViewModel() {

    val refresh = Refresh(1, 25)

    val codeList = MutableLiveData<List<CodeInfo>>()

    fun refreshCodeList(type: Int) {
        this.refresh.page = 1
        loadCodeList(type)
    }

    /**
     * Reads refresh.page without advancing it, so callers must change the page themselves before
     * loading more.
     */
    fun loadCodeList(type: Int) {
        fetch<XWCList<CodeInfo>> {
            request {
                ShopRepository.instance.getMyCodeList(
                    type,
                    refresh.page,
                    refresh.limit
                )
            }
            success {
                codeList.value = it.data
            }
            // Both failure paths post null, letting observers tell a failed load from an empty
            // list.
            error {
                codeList.value = null
            }
            exception {
                codeList.value = null
            }
        }
    }


}
