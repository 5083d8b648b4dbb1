/*
 * Binds the province keyboard layout to a CarCodeKeyboard and turns each key code into a text
 * callback. Setup runs once from init, which attaches the layout, a touch filter and the action
 * listener.
 */
package com.vallatro.proparking.custom.keyboard

import android.annotation.SuppressLint
import android.content.Context
import android.inputmethodservice.Keyboard
import android.inputmethodservice.KeyboardView
import android.util.Log
import android.view.MotionEvent
import com.vallatro.proparking.R

class KeyboardHelper(val context: Context, val keyboardView: CarCodeKeyboard, onKeyAction: (String) -> Unit) {

    /**
     * Indexed by key code, so code 0 maps to the first entry; the 38 entries match the 0..37 range
     * checked in onKey.
     */
    private val provinceList = arrayListOf("京", "津", "渝", "沪", "冀", "晋", "辽", "吉", "黑", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘", "粤", "琼", "川", "贵", "云", "陕", "甘", "青", "蒙", "桂", "宁", "新", "藏", "使", "领", "警", "学", "港", "澳", "挂")

    private val actionListener = object : KeyboardView.OnKeyboardActionListener{
        override fun onPress(primaryCode: Int) {
            Log.e("dialog", "键盘点击了$primaryCode")
        }

        override fun onKey(primaryCode: Int, keyCodes: IntArray?) {
            // Codes outside the list, such as 38 or a negative code, report an empty string
            // instead of throwing.
            if (primaryCode in 0..37) {
                onKeyAction(provinceList[primaryCode])
            } else {
                onKeyAction("")
            }
        }

        override fun onRelease(primaryCode: Int) {

        }

        override fun onText(text: CharSequence?) {

        }

        override fun swipeLeft() {

        }

        override fun swipeRight() {

        }

        override fun swipeDown() {

        }

        override fun swipeUp() {

        }

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initKeyboard() {
        val keyboard = Keyboard(context, R.xml.keyboard_province)
        keyboardView.keyboard = keyboard
        keyboardView.isEnabled = true
        // Returning true for ACTION_MOVE consumes drag events before the view sees them, while
        // other touch actions pass through.
        keyboardView.setOnTouchListener { _, event ->  event.action == MotionEvent.ACTION_MOVE}
        keyboardView.setOnKeyboardActionListener(actionListener)
    }

    /**
     * Declared after actionListener, so that property is already initialized when initKeyboard
     * attaches it.
     */
    init {
        initKeyboard()
    }

}
