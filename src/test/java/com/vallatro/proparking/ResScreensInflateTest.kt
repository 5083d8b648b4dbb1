package com.vallatro.proparking

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResScreensInflateTest {
    @Test
    fun inflateAll() {
        val act = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        act.setTheme(R.style.AppTheme)
        val names = "activity_address_edit activity_address_list activity_code activity_help activity_login activity_main activity_order_detail activity_order_list activity_order_success activity_phone activity_scan activity_setting activity_trolley activity_web_view fragment_find fragment_lose fragment_mine fragment_move item_address item_brand_common item_brand_title item_code item_commodity item_order item_order_detail layout_trolley_header refresh_header refresh_header_center state_empty state_error tab_bottom_item"
        val failures = mutableListOf<String>()
        for (n in names.split(" ")) {
            try {
                val id = act.resources.getIdentifier(n, "layout", act.packageName)
                val parent = FrameLayout(act)
                val v: View = act.layoutInflater.inflate(id, parent, false)
                parent.addView(v)
                parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
                parent.layout(0, 0, 1080, 1920)
                println("OK $n ${v.javaClass.simpleName} ${v.measuredWidth}x${v.measuredHeight}")
            } catch (e: Throwable) {
                failures += "$n: $e"
                e.printStackTrace()
            }
        }
        if (failures.isNotEmpty()) throw AssertionError(failures.joinToString("\n"))
    }
}
