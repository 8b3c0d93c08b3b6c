/*
 * Hosts the blood pressure test flow in a FrameLayout and swaps its single child between the scan
 * and test screens. The container id is assigned in code, and a SphyScanFragment is added only on
 * first creation. onActivityResult acts as a message channel that children call directly: code 11
 * starts a test with the chosen address and sub-user, and code 10 returns to scanning. Each swap
 * also sets SphyMainActivity's menu flag and closes or opens its menu. bindServer must supply the
 * BLE server before a test starts, because SphyTestFragment reads it from this fragment.
 */
package com.normevik.sphygmometer.test.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.normevik.bluetoothlib.server.ELinkBleServer
import com.normevik.modulebase.utils.L
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyMainActivity

class TestContainerFragment : Fragment() {
    private val TAG = "TestContainerFragment"
    /**
     * This is public because the child SphyTestFragment reads it directly.
     */
    var mBluetoothService: ELinkBleServer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val frameLayout = FrameLayout(context!!)
        // The fixed id lets findFragmentById and both replace transactions target this container.
        frameLayout.id = R.id.sphy_test_contains
        return frameLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After recreation the child manager restores the existing child itself, so adding another
        // would duplicate it.
        if (savedInstanceState != null) return
        val deviceId = arguments?.getLong("device_id") ?: return

        val childFragmentManager = childFragmentManager
        if (childFragmentManager.findFragmentById(R.id.sphy_test_contains) == null &&
            !childFragmentManager.isStateSaved
        ) {
            childFragmentManager.beginTransaction()
                .add(
                    R.id.sphy_test_contains,
                    SphyScanFragment.newInstance(deviceId),
                    "SphyScanFragment"
                ).commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        L.i(TAG, "TestContainerFragment requestCode $requestCode resultCode $resultCode")
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        val childFragmentManager = childFragmentManager
        // Committing after the state has been saved would throw IllegalStateException, so the
        // request is dropped instead.
        if (childFragmentManager.isStateSaved) return
        when (requestCode) {
            11 -> {//开始测量
                if (data == null) return
                val address: String = data.getStringExtra("address") ?: return
                // -1 is the default used when the sub-user extra is missing, and then no switch
                // happens.
                val subUserId: Long = data.getLongExtra("subUserID", -1)
                if (subUserId == -1L) return

                val deviceId = arguments?.getLong("device_id") ?: return
                //切换Fragment
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.sphy_test_contains,
                        SphyTestFragment.newInstance(address, subUserId, deviceId),
                        "SphyTestFragment"
                    )
                    .commit()
                // The cast throws if the host activity is not SphyMainActivity.
                SphyMainActivity.showMenu = false
                (activity as SphyMainActivity).closeMenu()
            }
            // This comes from SphyTestFragment.closePage when the device disconnects, Bluetooth
            // turns off, the device sends exit, or the report returns.
            10 -> {
                //退出
                val deviceId = arguments?.getLong("device_id") ?: return
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.sphy_test_contains,
                        SphyScanFragment.newInstance(deviceId),
                        "SphyScanFragment"
                    )
                    .commit()
                SphyMainActivity.showMenu = true
                (activity as SphyMainActivity).openMenu()
            }
        }
    }

    /**
     * The server is kept by reference and later read by SphyTestFragment.bindServerListener.
     */
    fun bindServer(bleServer: ELinkBleServer) {
        mBluetoothService = bleServer
    }

    override fun onDestroy() {
        super.onDestroy()
        L.i(TAG, "TestContainerFragment onDestroy ")
    }

    companion object {

        fun newInstance(deviceId: Long): TestContainerFragment {
            val fragment = TestContainerFragment()
            val args = Bundle()
            args.putLong("device_id", deviceId)
            fragment.arguments = args
            return fragment
        }
    }
}
