/*
 * Loads an image from any source Glide accepts into the given ImageView.
 */
package com.vallatro.proparking.utils

import com.bumptech.glide.Glide
import android.widget.ImageView

object CommonUtils {
    fun loadImg(url: Any, imageView: ImageView) {
        Glide.with(imageView).load(url).into(imageView)
    }
}
