/*
 * Applies each list delivered to this Observer to a quick adapter and a SmartRefreshLayout,
 * treating page 1 as pull-to-refresh and later pages as load-more. It reads and increments the
 * shared Refresh, so the caller must request refresh.page and set it back to 1 to refresh.
 */
package com.vallatro.proparking.custom

import androidx.lifecycle.Observer

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout

// 绑定分页加载和下拉刷新
class RefreshLoadObserver<T>(
    private val adapter: BaseQuickAdapter<T, BaseViewHolder>,
    private val refreshLayout: SmartRefreshLayout,
    private val refresh: Refresh, // 必须要运行改变page，以便下次请求的时候接口能返回下一页
    private val loadResult: ((data: List<T>?, page: Int) -> Unit)? = null
) : Observer<List<out T>> {

    override fun onChanged(t: List<T>?) {
        // Receives the page this data was for, before the increment at the end.
        loadResult?.invoke(t, refresh.page)
        // 如果响应的数据没有分页数据大，那么也可以设置加载更多结束
        if (t != null) {
            // Example: limit 20 and 12 items means no further page, so load-more ends; 20 items
            // re-enables it. A null list skips this check.
            if (t.size < refresh.limit) {
                adapter.loadMoreEnd()
            } else {
                adapter.loadMoreComplete()
                adapter.setEnableLoadMore(true)
            }
        }


        if (refresh.page == 1) {
            if (t == null) {
                refreshLayout.finishRefresh(false)
                return
            } else {
                refreshLayout.finishRefresh(true)
                adapter.replaceData(t)
            }
        } else {
            // A null list counts as failure; returning here leaves page unchanged, so the same
            // page is requested again.
            if (t == null) {
                adapter.loadMoreFail()
                return
            } else {
                adapter.addData(t)
            }
        }

        // 成功则改变页码为下一页
        refresh.page++
    }
}
