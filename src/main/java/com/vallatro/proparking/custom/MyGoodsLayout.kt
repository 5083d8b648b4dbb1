/*
 * Shows a horizontal, vertically centred row of 64dp square images loaded from a list of strings.
 * setImages drives it: for each index it asks getImageView for a view, which reuses a cached
 * wrapper or builds and appends a new one, then it hides wrappers past the list's end. The cache
 * and the layout's children grow together and are never removed.
 */
package com.vallatro.proparking.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SizeUtils
import com.vallatro.proparking.custom.staticui.qmui.layout.QMUIFrameLayout
import com.vallatro.proparking.utils.CommonUtils

class MyGoodsLayout : LinearLayout {
    /**
     * Wrappers in the order they were added as children, so entry i is the i-th image slot; the
     * list only grows, and its size is the number of slots created.
     */
    private val imgWrapListCache: MutableList<QMUIFrameLayout> = mutableListOf()

    private val IMG_WIDTH = SizeUtils.dp2px(64f)
    private val MARGIN = SizeUtils.dp2px(7f)

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()

    }

    private fun init() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    // 设置图片
    fun setImages(imgArr: List<String>) {
        // Example: with 5 cached slots and 3 strings, slots 0 to 2 are reused and shown, and slots
        // 3 and 4 are hidden below.
        for ((index, value) in imgArr.withIndex()) {
            val imageView = getImageView(index)
            CommonUtils.loadImg(value, imageView)
        }

        // 如果图片少了，则把多余的隐藏
        if (imgWrapListCache.size > imgArr.size) {
            for (i in imgArr.size until imgWrapListCache.size) {
                // INVISIBLE rather than GONE, so hidden slots still take up their width in the
                // row.
                imgWrapListCache[i].visibility = INVISIBLE
            }
        }

    }


    // 创建带圆角的图片类型，通过缓存机制优化重复new对象
    private fun getImageView(index: Int): ImageView {
        var imageView: ImageView
        // A reused slot may have been hidden by an earlier call, so it is made visible again; its
        // ImageView is child 0 because each wrapper gets exactly one child.
        if (index < imgWrapListCache.size) {
            val imgWrap = imgWrapListCache[index]
            imgWrap.visibility = VISIBLE
            imageView = imgWrap.getChildAt(0) as ImageView
        } else {
            // Reached only when index equals the cache size, because setImages asks for indices in
            // order from 0, which keeps cache order and child order aligned.
            val imgWrap = QMUIFrameLayout(context)
            val params = LayoutParams(IMG_WIDTH, IMG_WIDTH)
            params.rightMargin = MARGIN
            imgWrap.layoutParams = params
            imgWrap.setRadius(ConvertUtils.dp2px(3f))
            imageView = ImageView(context)
            imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            imgWrap.addView(imageView)
            imgWrapListCache.add(imgWrap)
            addView(imgWrap)
        }
        return imageView
    }
}
