/*
 * Shows a bottom sheet for picking a province, then a city, then an area from a JSON asset, and
 * passes the chosen names and the area's value to selectedAction. The three levels use three
 * AddressAdapter lists in rv1 to rv3, and only one list is visible at a time. A TabLayout holds
 * one tab for each chosen level plus a trailing prompt tab. Tapping a row runs performItemClick,
 * which records the choice, labels the tab and loads the next level; selecting an earlier tab
 * clears the deeper choices.
 */
package com.vallatro.proparking.custom.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lxj.xpopup.animator.PopupAnimator
import com.lxj.xpopup.animator.TranslateAnimator
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.util.XPopupUtils
import com.vallatro.proparking.R
import com.vallatro.proparking.utils.toast
import java.io.ByteArrayOutputStream
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * selectedAction receives the province, city and area labels and the area's value, and it runs
 * once on a complete confirm before dismiss.
 */
@SuppressLint("ViewConstructor")
class AddressDialog(
    context: Context,
    private val selectedAction: (proName: String, cityName: String, areaName: String, areaCode: String) -> Unit
) : BottomPopupView(context) {
    /**
     * Caps the sheet at half of the window height.
     */
    override fun getMaxHeight(): Int {
        return XPopupUtils.getWindowHeight(context) / 2
    }

    override fun getPopupAnimator(): PopupAnimator {
        return TranslateAnimator(popupImplView, PopupAnimation.TranslateFromBottom)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.dialog_address
    }

    /**
     * performItemClick fills the four selections in order, and tab selection clears them;
     * selectedArea and selectedCode are always set together.
     */
    private var selectedProvince: String? = null

    private var selectedCity: String? = null

    private var selectedArea: String? = null

    private var selectedCode: String? = null

    private val clickListener = object : OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.tv_cancel -> dismiss()
                R.id.tv_confirm -> {
                    // If any level is missing, confirm shows a toast asking the user to pick an
                    // address, and the dialog stays open.
                    if (selectedCode == null || selectedArea == null || selectedCity == null || selectedProvince == null) {
                        toast("请选择地址")
                        return
                    }
                    selectedAction.invoke(
                        selectedProvince!!, selectedCity!!,
                        selectedArea!!, selectedCode!!
                    )
                    dismiss()
                }
            }
        }
    }
    /**
     * Fires for every newly selected tab, including tabs that performItemClick adds with select
     * set to true, so it also runs in the middle of a row click.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            // The tab being entered reverts to the prompt text, and the next row tap replaces it
            // again.
            tab.text = "请选择"
            // Tab 2 appears only through a city click, and performItemClick switches the lists
            // itself in that case, so no branch here handles position 2.
            when(tab.position) {
                0 -> {
                    selectedProvince = null
                    selectedCity = null
                    selectedArea = null
                    selectedCode = null
                    // Tab 2 is removed before tab 1 so that index 1 still points at the city tab
                    // when it is removed.
                    if (findViewById<TabLayout>(R.id.tabLayout).getTabAt(2) != null) {
                        findViewById<TabLayout>(R.id.tabLayout).removeTabAt(2)
                    }
                    if (findViewById<TabLayout>(R.id.tabLayout).getTabAt(1) != null) {
                        findViewById<TabLayout>(R.id.tabLayout).removeTabAt(1)
                    }
                    findViewById<RecyclerView>(R.id.rv1).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv2).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv3).visibility = View.GONE
                }
                // Going back to the city level keeps the province and the city values and drops
                // only the area choice and its tab.
                1 -> {
                    selectedArea = null
                    selectedCode = null
                    if (findViewById<TabLayout>(R.id.tabLayout).getTabAt(2) != null) {
                        findViewById<TabLayout>(R.id.tabLayout).removeTabAt(2)
                    }
                    findViewById<RecyclerView>(R.id.rv1).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rv2).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rv3).visibility = View.GONE
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * Each level's click listener routes to performItemClick, which tells the levels apart by
     * comparing the adapter with these three fields.
     */
    private val provinceAdapter = AddressAdapter().apply {
        setOnItemClickListener { adapter, view, position ->
            performItemClick(adapter as AddressAdapter, view, position)
        }
    }

    private val cityAdapter = AddressAdapter().apply {
        setOnItemClickListener { adapter, view, position ->
            performItemClick(adapter as AddressAdapter, view, position)
        }
    }

    private val areaAdapter = AddressAdapter().apply {
        setOnItemClickListener { adapter, view, position ->
            performItemClick(adapter as AddressAdapter, view, position)
        }
    }

    /**
     * The view argument is unused, so the single-city shortcut can pass null.
     */
    private fun performItemClick(adapter: AddressAdapter, view: View?, pos: Int) {
        when (adapter) {
            provinceAdapter -> {
                selectedProvince = adapter.getItem(pos)?.label
                // The chosen label replaces the prompt on the currently selected tab before a new
                // tab is added.
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)?.text =
                    selectedProvince
                // Adding the tab with select set to true triggers tabSelectedListener for position
                // 1, which clears the area and code and shows rv2 before the city list is filled.
                findViewById<TabLayout>(R.id.tabLayout).addTab(
                    findViewById<TabLayout>(R.id.tabLayout).newTab().setText("请选择"), true
                )
                // The province's JSON object, kept as next, supplies the children array of cities.
                cityAdapter.replaceData(getCityList(adapter.getItem(pos)?.next)!!)
                findViewById<RecyclerView>(R.id.rv1).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv2).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv3).visibility = View.GONE
                // a province with a single city selects that city right away
                if (cityAdapter.itemCount == 1) {
                    // Calling itself with position 0 runs the city branch, which adds tab 2 and
                    // loads the areas, so the user lands directly on the area list.
                    performItemClick(cityAdapter, null, 0)
                }
            }
            cityAdapter -> {
                selectedCity = adapter.getItem(pos)?.label
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)?.text =
                    selectedCity
                // The new tab at position 2 matches no branch of the tab listener, so the list
                // visibility is switched just below.
                findViewById<TabLayout>(R.id.tabLayout).addTab(
                    findViewById<TabLayout>(R.id.tabLayout).newTab().setText("请选择"), true
                )
                areaAdapter.replaceData(getAreaList(adapter.getItem(pos)?.next)!!)
                findViewById<RecyclerView>(R.id.rv2).visibility = View.GONE
                findViewById<RecyclerView>(R.id.rv3).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.rv1).visibility = View.GONE
            }
            areaAdapter -> {
                selectedArea = adapter.getItem(pos)?.label
                // Only an area click sets selectedCode, so confirm can succeed only after this
                // branch runs; no new tab is added.
                selectedCode = adapter.getItem(pos)?.value
                findViewById<TabLayout>(R.id.tabLayout).getTabAt(findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)?.text =
                    selectedArea

            }
        }
    }

    /**
     * Adds the first prompt tab before registering the tab listener, so that first selection does
     * not run the reset branch. If the province list cannot be parsed, rv1 stays empty.
     */
    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener(clickListener)
        findViewById<RecyclerView>(R.id.rv1).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = provinceAdapter
        }
        findViewById<RecyclerView>(R.id.rv2).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = cityAdapter
        }
        findViewById<RecyclerView>(R.id.rv3).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = areaAdapter
        }
        findViewById<TabLayout>(R.id.tabLayout).addTab(
            findViewById<TabLayout>(R.id.tabLayout).newTab().setText("请选择"), true
        )

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(tabSelectedListener)

        context.getProvinceList()?.let {
            provinceAdapter.replaceData(it)
        }
    }

    override fun onShow() {
        super.onShow()
    }
}

/**
 * Expects an array of objects with value, label and children. Each bean keeps its whole object as
 * next so that getCityList can read the cities, and any JSON error returns null.
 */
private fun Context.getProvinceList(): List<AddressBean>? {
    return try {
        val assetsString = getAssetsString("province_code.json")
        val jsonArray = JSONArray(assetsString)
        (0 until jsonArray.length()).map {
            val jsonObject = jsonArray.getJSONObject(it)
            AddressBean(jsonObject.getString("value"), jsonObject.getString("label"), jsonObject)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

/**
 * Returns null for a null province, or when children is missing or malformed. Each city bean keeps
 * its object for getAreaList.
 */
private fun getCityList(province: JSONObject?): List<AddressBean>? {
    if (province == null) return null
    return try {
        val jsonArray = province.getJSONArray("children")
        (0 until jsonArray.length()).map {
            val jo = jsonArray.getJSONObject(it)
            AddressBean(jo.getString("value"), jo.getString("label"), jo)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

/**
 * Area beans get a null next because the area is the last level.
 */
private fun getAreaList(city: JSONObject?): List<AddressBean>? {
    if (city == null) return null
    return try {
        val jsonArray = city.getJSONArray("children")
        (0 until jsonArray.length()).map {
            val jo = jsonArray.getJSONObject(it)
            AddressBean(jo.getString("value"), jo.getString("label"), null)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
}

/**
 * Copies the asset in 512-byte chunks until read returns -1, then decodes the bytes with the
 * platform default charset. An I/O failure returns null.
 */
@Suppress("SameParameterValue")
private fun Context.getAssetsString(fileName: String): String? {
    return try {
        val inputStream = assets.open(fileName)
        val outputStream = ByteArrayOutputStream()
        val bytes = ByteArray(512)
        var len = -1
        while (inputStream.read(bytes).also { len = it } > 0) {
            outputStream.write(bytes, 0, len)
        }
        outputStream.close()
        inputStream.close()
        outputStream.toString()
    } catch (e: IOException) {
        e.printStackTrace()
        null
    }
}
