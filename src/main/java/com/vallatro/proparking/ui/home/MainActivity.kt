/*
 * Hosts four bottom tabs and swaps the matching fragment into the container when a tab is clicked,
 * then starts an update check, usage statistics and a location report. initView builds the tab
 * items in order, and the click handler maps each position to a lazily obtained fragment, so the
 * order of addItem calls must match positions 0 to 3. startObserve shows an update dialog that
 * cannot be dismissed by touching outside whenever the view model publishes update info that is
 * not filtered out.
 */
package com.vallatro.proparking.ui.home

import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.XPopupCallback
import com.vallatro.proparking.R
import com.vallatro.proparking.base.BaseVMActivity
import com.vallatro.proparking.custom.MainBottomTabItem
import com.vallatro.proparking.custom.dialog.UpdateDialog
import com.vallatro.proparking.custom.staticui.bottom.TabBottomNavigation
import com.vallatro.proparking.custom.staticui.bottom.iterator.TabListIterator
import com.vallatro.proparking.model.UserRepository
import com.vallatro.proparking.utils.AppManagerUtil
import com.vallatro.proparking.utils.BaiduLocation
import com.vallatro.proparking.utils.FragmentManagerHelper
import com.vallatro.proparking.utils.initTitle

class MainActivity : BaseVMActivity<MainViewModel>() {
    /**
     * Each fragment property first asks the helper for an existing instance of its class and
     * builds a new one only when none is found. The lazy delegate then keeps that single instance
     * for every later tab switch.
     */
    private val moveFragment by lazy {
        fragmentHelper.findFragment(MoveFragment::class.java) ?: MoveFragment()
    }

    //防丢码
    private val loseFragment by lazy {
        fragmentHelper.findFragment(LoseFragment::class.java) ?: LoseFragment()
    }

    private val findFragment by lazy {
        fragmentHelper.findFragment(FindFragment::class.java) ?: FindFragment()
    }

    private val mineFragment by lazy {
        fragmentHelper.findFragment(MineFragment::class.java) ?: MineFragment()
    }

    /**
     * Tied to the R.id.fl_container view. The fragment properties read it, so it is created on
     * their first access.
     */
    private val fragmentHelper by lazy {
        FragmentManagerHelper(supportFragmentManager, R.id.fl_container)
    }

    override fun getVmClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        initTitle(lightBar = true)
        val tabListIterator = TabListIterator<MainBottomTabItem>()
        // The order of addItem calls sets each tab's position, which tabClick maps to a fragment.
        // The first item is position 0 (moveFragment) and the fourth is position 3 (mineFragment).
        tabListIterator.addItem(
            MainBottomTabItem.Builder(this)
                .resIcon(R.drawable.sel_tab_move)
                .text("挪车码")
                .create()
        )

        tabListIterator.addItem(
            MainBottomTabItem.Builder(this)
                .resIcon(R.drawable.sel_tab_lose)
                .text("防丢码")
                .create()
        )



        tabListIterator.addItem(
            MainBottomTabItem.Builder(this)
                .resIcon(R.drawable.sel_tab_find)
                .text("发现")
                .create()
        )

        tabListIterator.addItem(
            MainBottomTabItem.Builder(this)
                .resIcon(R.drawable.sel_tab_mine)
                .text("我的")
                .create()
        )
        val bottomTab = findViewById<TabBottomNavigation<MainBottomTabItem>>(R.id.bottom_tab)
        bottomTab.setTabIterator(tabListIterator)

        bottomTab.setOnTabBottomClickListener(object : TabBottomNavigation.TabBottomClickListener {
            override fun tabClick(position: Int) {

                // A position outside 0 to 3 matches no branch and switches nothing.
                when (position) {
                    0 -> fragmentHelper.switchFragment(moveFragment)
                    1 -> fragmentHelper.switchFragment(loseFragment)
                    2 -> fragmentHelper.switchFragment(findFragment)
                    3 -> fragmentHelper.switchFragment(mineFragment)
                }
            }

            // Returning false lets every tab click reach tabClick.
            override fun interceptTabClick(): Boolean {
                return false
            }
        })
        // Adds the first tab's fragment only when the manager does not already hold one, so it is
        // not added a second time.
        if (fragmentHelper.findFragment(MoveFragment::class.java) == null) {
            fragmentHelper.add(moveFragment)
        }
    }

    override fun initData() {
        // The update check is skipped only when the launching intent sets from_login to true. A
        // missing extra defaults to false, so the check runs.
        if (!intent.getBooleanExtra("from_login", false)) {
            vm.getUpdateInfo()
        }
        vm.useStatistics()
        // A null location result sends nothing. Missing address fields are sent as empty strings,
        // and the coordinates are sent in their string form.
        BaiduLocation().start(this) {
            if (it != null) {
                vm.postGpsInfo(
                    province = it.province ?: "",
                    city = it.city ?: "",
                    area = it.district ?: "",
                    deaddress = it.street ?: "",
                    longitude = it.longitude.toString(),
                    latitude = it.latitude.toString()
                )
            }
        }
    }

    override fun startObserve() {
        super.startObserve()
        vm.updateInfo.observe(this, Observer { info ->

            if (info.status == 0) return@Observer
            // Status 0 shows no dialog. Status 2 is also dropped when its version equals the
            // user's stored ignoreVersion.
            if (info.status == 2 && UserRepository.instance.ignoreVersion == info.version) {
                return@Observer
            }
            XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .setPopupCallback(object : XPopupCallback {
                    override fun onShow() {
                    }

                    override fun onDismiss() {

                    }

                    override fun onCreated() {

                    }

                    override fun onBackPressed(): Boolean {
                        // With status 1, pressing back exits the app and consumes the event. Any
                        // other status returns false and leaves back handling to the popup.
                        return if (info.status == 1) {
                            AppManagerUtil.instance().AppExit(this@MainActivity)
                            true
                        } else {
                            false
                        }
                    }
                })
                .asCustom(
                    UpdateDialog(this)
                        .withUpDateInfo(info)
                )
                .show()
        })
    }
}
