package com.vallatro.proparking.custom.keyboard

import android.content.Context
import android.inputmethodservice.KeyboardView
import android.util.AttributeSet

/**
 * The plate-province keyboard view of container_keyboard; KeyboardHelper sets its keys and listener.
 */
@Suppress("DEPRECATION")
class CarCodeKeyboard(context: Context, attrs: AttributeSet?) : KeyboardView(context, attrs)
