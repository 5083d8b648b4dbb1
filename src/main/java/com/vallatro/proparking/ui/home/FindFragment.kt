/*
 * Shows a news page in an embedded AgentWeb view. initView pads the web container below the status
 * bar, and initData asks XWCApi for the news URL on the main scope and loads it into that same
 * container. The fragment is its own CoroutineScope and cancels it in onDestroy.
 */
package com.vallatro.proparking.ui.home

import androidx.core.content.ContextCompat
import com.just.agentweb.AgentWeb
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseFragment
import com.vallatro.proparking.model.api.XWCApi
import com.vallatro.proparking.utils.StatusbarUtil
import android.view.View
import android.widget.LinearLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FindFragment : BaseFragment(), CoroutineScope by MainScope() {
    override fun getLayoutResId(): Int {
        return R.layout.fragment_find
    }

    override fun initData() {
        launch {
            try {
                val resp = XWCApi().getNewsUrl()
                // Only a result of 0 builds the web view; any other result leaves the container
                // empty.
                if (resp.result == 0) {
                    val container = view!!.findViewById<LinearLayout>(R.id.web_container)
                    AgentWeb.with(this@FindFragment)
                        .setAgentWebParent(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                        .useDefaultIndicator(
                            ContextCompat.getColor(context!!, R.color.blue_3),
                            1
                        )
                        .createAgentWeb()
                        .ready()
                        .go(resp.url)
                        .webCreator
                        .webView
                        .apply {
                            // OVER_SCROLL_NEVER turns off the over-scroll effect on the WebView
                            // that AgentWeb created.
                            overScrollMode = View.OVER_SCROLL_NEVER
                        }
                }
            } catch (ex: Exception) {
                // the page simply stays empty when the news URL can't be loaded
            }
        }
    }

    override fun initView() {
        val container = view!!.findViewById<LinearLayout>(R.id.web_container)
        StatusbarUtil.setTitlePadding(context, container)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope here stops a pending getNewsUrl call from resuming and touching a
        // view that is gone.
        cancel()
    }
}
