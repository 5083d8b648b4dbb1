/*
 * Shows a centered hint popup with an optional title, a content text and confirm/cancel buttons.
 * Constructor and setter values are kept in fields and applied to the views in onCreate, and
 * content is applied again in onShow. Setters also write straight to a view once it exists.
 * Confirm runs confirmAction and then dismisses, while cancel only dismisses.
 */
package com.vallatro.proparking.custom.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.vallatro.proparking.R
import com.vallatro.proparking.custom.staticui.qmui.alpha.QMUIAlphaTextView

class CenterHintDialog(
    context: Context,
    private var title: String = "",
    private var content: String = "",
    private val onlyConfirm: Boolean = false,
    private val confirmAction: (CenterHintDialog) -> Unit
) :
    CenterPopupView(context) {
    /**
     * Default button labels, copied onto the buttons in onCreate unless a setter replaces them
     * first.
     */
    private var confirmHint = "确定"
    private var cancelHint = "取消"

    override fun onShow() {
        super.onShow()
        findViewById<TextView>(R.id.tv_content).text = content
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_center_hint
    }

    override fun onCreate() {
        super.onCreate()
        // With onlyConfirm the cancel button is hidden, though its listener is still attached
        // below.
        if (onlyConfirm) {
            findViewById<QMUIAlphaTextView>(R.id.cancel).visibility = View.GONE
        }
        findViewById<QMUIAlphaTextView>(R.id.confirm).setOnClickListener {
            // The action runs before dismiss and receives this dialog as its argument.
            confirmAction(this)
            dismiss()
        }
        findViewById<QMUIAlphaTextView>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        // An empty title, including the default, hides the title view entirely.
        if (title.isEmpty()) {
            findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_title).text = title
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<QMUIAlphaTextView>(R.id.cancel).text = cancelHint
        findViewById<QMUIAlphaTextView>(R.id.confirm).text = confirmHint
    }

    fun setContent(s: String): CenterHintDialog {
        this.content = s
        // The null-checked lookup lets this run before the layout is inflated; then only the field
        // changes and onCreate copies it onto the view.
        findViewById<TextView>(R.id.tv_content)?.text = s
        return this
    }

    fun setConfirmHint(s: String): CenterHintDialog {
        this.confirmHint = s
        findViewById<QMUIAlphaTextView>(R.id.confirm)?.text = s
        return this
    }

    fun setCancelHint(s: String): CenterHintDialog {
        this.cancelHint = s
        findViewById<QMUIAlphaTextView>(R.id.cancel)?.text = s
        return this
    }

    fun setTitle(s: String): CenterHintDialog {
        this.title = s
        findViewById<TextView>(R.id.tv_title)?.text = s
        return this
    }

}
