/*
 * Hosts a two-page screen for one blood pressure device, with a record page and a test page in a
 * tabbed ViewPager. onCreate stores the device id, reuses or creates both fragments, binds the BLE
 * service and starts a data sync through the presenter. Once the service connects, its server is
 * handed to both fragments, so the fragments array has to exist before bindService runs. The user
 * drawer is shown only on the test tab, and picking a user there saves the choice and reloads the
 * record page. The companion flags belong to the class, not to an instance, so they outlive any
 * one activity.
 */
package com.normevik.sphygmometer

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.normevik.bluetoothlib.server.ELinkBleServer
import com.normevik.greendaolib.bean.User
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.menu.MenuAdapter
import com.normevik.modulebase.menu.MenuUtils
import com.normevik.modulebase.utils.AppStart
import com.normevik.sphygmometer.db.SPSphy
import com.normevik.sphygmometer.device.SphyDeviceSetActivity
import com.normevik.sphygmometer.record.contract.SphyDataSyncContract
import com.normevik.sphygmometer.record.presenter.SphyDataSyncPresenter
import com.normevik.sphygmometer.record.view.SphyRecordFragment
import com.normevik.sphygmometer.test.view.TestContainerFragment

class SphyMainActivity : SphyBaseActivity(), SphyDataSyncContract.View {


    /**
     * Set from the launching intent, or -1 when the "device_id" extra is absent.
     */
    private var deviceId: Long = 0
    private var viewPager: ViewPager? = null
    /**
     * Its size fixes the page count at two, and entry 1 is the test tab title that the tab
     * listener compares against.
     */
    private val tabArr = intArrayOf(R.string.blood_presure_record_txt, R.string.take_blood_pressure_txt)
    private var fragments: Array<Fragment>? = null
    /**
     * True while the test tab is selected; openMenu() also needs showMenu before it shows the user
     * icon.
     */
    private var openMenu = true
    private var mMenuUtils: MenuUtils? = null
    private var syncPresenter: SphyDataSyncContract.Presenter? = null

    /**
     * The app's BLE service, handed to both pages once bound.
     */
    private val bleConnection = object : ServiceConnection {
        // Index 0 must be the record fragment and index 1 the test fragment, matching how onCreate
        // fills the array before it binds.
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val server = (service as ELinkBleServer.BluetoothBinder).service
            (fragments!![0] as SphyRecordFragment).bindServer(server)
            (fragments!![1] as TestContainerFragment).bindServer(server)
        }

        // Left empty, so the fragments get no notice when the service drops.
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sphygmometer)
        ARouter.getInstance().inject(this)
        sphyDataIsChanged = false
        deviceId = intent.getLongExtra("device_id", -1)
        // Saved before the fragments are built, so they can read it from SPSphy.
        SPSphy.getInstance().putSphyDeviceId(deviceId)


        val deviceName = intent.getStringExtra("device_name")
        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = deviceName
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        mToolbar.setNavigationIcon(R.drawable.back)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        tabLayout.setupWithViewPager(viewPager)

        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". After the
        // activity is recreated, the restored fragments are reused instead of new ones, so the
        // service callbacks reach the instances actually on screen.
        fragments = arrayOf<Fragment>(
            supportFragmentManager.findFragmentByTag("android:switcher:${viewPager!!.id}:0") ?: SphyRecordFragment.newInstance(deviceId),
            supportFragmentManager.findFragmentByTag("android:switcher:${viewPager!!.id}:1") ?: TestContainerFragment.newInstance(deviceId)
        )


        viewPager!!.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragments!![position]
            }

            override fun getCount(): Int {
                return tabArr.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(tabArr[position])
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tabs are told apart by title text. Selecting the record tab, whose title differs
                // from tabArr[1], hides the user icon and closes any open drawer.
                if (tab.text == null || tab.text != getString(tabArr[1])) {
                    openMenu = false
                    closeMenu()
                    findViewById<DrawerLayout>(R.id.dl_sphy_home).closeDrawers()
                    return
                }
                openMenu = true
                openMenu()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
        // The drawer is locked closed, so this click is the only way it opens or closes.
        findViewById<View>(R.id.ll_sphy_home_user).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.dl_sphy_home).isDrawerOpen(Gravity.START)) {
                findViewById<DrawerLayout>(R.id.dl_sphy_home).closeDrawers()
            } else {
                findViewById<DrawerLayout>(R.id.dl_sphy_home).openDrawer(Gravity.START)
            }
        }

        initMenu()
        bindService(Intent(this, ELinkBleServer::class.java), bleConnection, Context.BIND_AUTO_CREATE)
        syncPresenter = SphyDataSyncPresenter(this)
        syncPresenter?.syncData()
    }

    fun openMenu() {
        // Both flags must be true; showMenu alone can keep the icon hidden on the test tab.
        if (showMenu && openMenu) {
            findViewById<View>(R.id.ll_sphy_home_user).visibility = View.VISIBLE
        }
    }

    fun closeMenu() {
        findViewById<View>(R.id.ll_sphy_home_user).visibility = View.GONE
    }

    private fun initMenu() {
        // LOCK_MODE_LOCKED_CLOSED stops swipe gestures, but openDrawer calls still work.
        findViewById<DrawerLayout>(R.id.dl_sphy_home).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        val menuSubUserId = SPSphy.getInstance().sphyId
        // Uses the saved user id. If that is -1, it falls back to the main user's subUserId, and
        // if there is no main user it stays -1.
        val menuSubUserId2 = if (menuSubUserId != -1L) menuSubUserId else {
            val userMain = DBHelper.getInstance().findUserMain()
            if (userMain != null) userMain.subUserId else menuSubUserId

        }

        mMenuUtils = MenuUtils(this)
        mMenuUtils?.init(false, menuSubUserId2, object : MenuAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, item: User?) {
                // A null item is the add entry. The database allows at most 8 users, so with 7 the
                // add flow opens and with 8 a toast appears instead. The 1 passed here is the
                // request code that onActivityResult checks.
                if (item == null) {
                    if (DBHelper.getInstance().findUserNum() < 8) {
                        AppStart.addFamilyPeople(this@SphyMainActivity, 1)
                    } else {
                        MyToast.makeText(
                            this@SphyMainActivity,
                            R.string.user_data_add_eight_user,
                            0
                        )
                    }
                    return
                }
                // The choice is saved before the record page reloads, so the saved id and the page
                // stay in step.
                SPSphy.getInstance().putSphyId(item.subUserId)
                findViewById<DrawerLayout>(R.id.dl_sphy_home).closeDrawer(Gravity.START);
                (fragments!![0] as SphyRecordFragment).reloadData(item.subUserId)
            }
        }, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i("TAG", "2222222222222222222222222222222")
        //添加端用户刷新用户列表
        if (resultCode != Activity.RESULT_OK) {
            // Results that are cancelled or failed leave the user list unchanged.
            return
        }
        Log.i("TAG", "3333333333333333333333333333333")
        when (requestCode) {
            // Request code 1 is the add-user flow, and finishing it refreshes the drawer's user
            // list.
            1 -> {
                if (mMenuUtils != null) {
                    mMenuUtils!!.refreshData()
                }
            }
        }
    }

    /**
     * 跳转测试界面
     */
    fun goToTest() {
        // Selecting page 1 triggers onTabSelected, which sets openMenu and may show the user icon.
        viewPager!!.currentItem = 1
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.toolbar_menu, menu)
        val setting = menu.findItem(R.id.toolbar_right_menu)
        // The item is optional in the menu resource, hence the null-safe call.
        setting?.setIcon(R.drawable.inner_page_setting)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar back arrow closes this screen.
            android.R.id.home -> {
                finish()
                return true
            }
            R.id.toolbar_right_menu -> {
                val intent = Intent(this, SphyDeviceSetActivity::class.java);
                // Passes the same id, -1 included, on to the settings screen.
                intent.putExtra("device_id", deviceId)
                startActivity(intent)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSyncDataComplete(isChanged: Boolean) {
        log_i("TAG", "SphyMainActivity onSyncDataComplete 同步数据完成 isChanged $isChanged")
        // Stores the result in the companion flag; onCreate resets it to false for each new
        // instance.
        sphyDataIsChanged = isChanged

    }

    /**
     * These class-level flags outlive any one activity instance.
     */
    companion object {
        var sphyUnitIsChanged = false
        var sphyDataIsChanged = false
        // 是否显示用户menu
        var showMenu = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so a late sync result is not delivered to this screen. showMenu
        // is then set back to true for the next instance.
        syncPresenter?.detachView()
        unbindService(bleConnection)
        showMenu = true
        log_i("TAG", "SphyMainActivity onDestroy ")
    }
}
