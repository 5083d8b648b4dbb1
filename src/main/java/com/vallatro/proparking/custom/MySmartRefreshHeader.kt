/*
 * Pull-to-refresh header that inflates a given layout into itself and drives its arrow and result
 * text from the refresh layout's state callbacks. The init block binds mProgressView, mArrowView
 * and resultText, so it must finish before any callback runs. onStateChanged shows, hides and
 * rotates the arrow as the user pulls. onFinish shows a success or failure message that stays
 * until the state returns to None.
 */
package com.vallatro.proparking.custom

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

import com.vallatro.proparking.R
import com.scwang.smart.drawable.ProgressDrawable
import com.scwang.smart.refresh.classics.ArrowDrawable
import com.scwang.smart.refresh.classics.ClassicsAbstract
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * The layout layoutId must provide ImageViews with ids progress and arrow and a TextView with id
 * result.
 */
class MySmartRefreshHeader(
    context: Context,
    layoutId: Int = R.layout.refresh_header
) :
    ClassicsAbstract<MySmartRefreshHeader?>(context, null, 0), RefreshHeader {
    /**
     * Typed as Drawable but cast to ProgressDrawable in init, so only the default instance gets
     * the grey colour; assigning a new one later does not update mProgressView.
     */
    var progressDrawable: Drawable = ProgressDrawable()

    var arrowDrawable: Drawable = ArrowDrawable()

    private var resultText: TextView

    init {
        (progressDrawable as ProgressDrawable).setColor(0xFF666666.toInt())
        (arrowDrawable as ArrowDrawable).setColor(0xFF666666.toInt())

        // Inflates with this header as the root, so the layout's views become its children and the
        // findViewById calls below can find them.
        inflate(context, layoutId, this)

        mProgressView = findViewById(R.id.progress)
        mArrowView = findViewById(R.id.arrow)
        resultText = findViewById(R.id.result)


        mProgressView.setImageDrawable(progressDrawable)
        mProgressView.animate().setInterpolator(null)
        mArrowView.setImageDrawable(arrowDrawable)

        // In the layout editor the arrow is hidden and the progress image shown; at run time it is
        // the reverse.
        if (isInEditMode) {
            mArrowView.visibility = GONE
        } else {
            mProgressView.visibility = GONE
        }

        // Result text stays hidden until onFinish sets it; the None state hides it again.
        resultText.visibility = GONE

    }


    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        // Arrow rotation follows the gesture: 0 degrees while pulling, 180 once releasing would
        // refresh, back to 0 on reset.
        when (newState) {
            RefreshState.PullDownToRefresh -> {
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(0f)
            }
            RefreshState.ReleaseToRefresh -> {
                mArrowView.animate().rotation(180f)
            }
            // Arrow is hidden for the whole refresh; the None case below brings it back for the
            // next pull.
            RefreshState.Refreshing,
            RefreshState.RefreshReleased -> {
                mArrowView.visibility = View.GONE
            }
            RefreshState.ReleaseToTwoLevel -> {
                mArrowView.animate().rotation(0f)
            }
            RefreshState.None -> {
                resultText.visibility = View.GONE
                mArrowView.visibility = View.VISIBLE
                mArrowView.animate().rotation(0f)
            }
            RefreshState.Loading -> {
                mArrowView.visibility = View.GONE
            }
            else -> {
            }
        }
    }

    /**
     * Sets the outcome text before delegating; the returned value comes from ClassicsAbstract
     * unchanged.
     */
    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        resultText.visibility = View.VISIBLE
        resultText.text = if (success) "刷新成功" else "刷新失败"
        return super.onFinish(refreshLayout, success)
    }
}
