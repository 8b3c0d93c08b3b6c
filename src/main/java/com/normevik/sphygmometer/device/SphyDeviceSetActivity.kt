/*
 * Settings screen for one device, whose id arrives in the "device_id" extra (-1 when absent). One
 * row opens the device information screen with that id. The other asks for confirmation and then
 * has the presenter delete the records on that device of the member chosen in the drawer, or of
 * the main user.
 */
package com.normevik.sphygmometer.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.normevik.greendaolib.db.DBHelper
import com.normevik.modulebase.dialog.HintDataDialog
import com.normevik.modulebase.dialog.MyToast
import com.normevik.modulebase.utils.SP
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.SphyBaseActivity
import com.normevik.sphygmometer.SphyMainActivity
import com.normevik.sphygmometer.db.SPSphy
import com.normevik.sphygmometer.record.contract.SphyDeleteContract
import com.normevik.sphygmometer.record.presenter.SphyDeletePresenter

/**
 * Device settings: the device's information screen, and deleting all records of the member chosen in the
 * drawer (else the main user) on this device.
 */
class SphyDeviceSetActivity : SphyBaseActivity(), SphyDeleteContract.View {
    /**
     * The presenter is lazy, so it is built on first use; if nothing was deleted, onDestroy
     * creates it only to detach it.
     */
    private val deletePresenter: SphyDeleteContract.Presenter by lazy { SphyDeletePresenter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sphy_device_set)
        val deviceId = intent.getLongExtra("device_id", -1)
        findViewById<TextView>(R.id.toolbar_title).text = getString(R.string.sphy_device_settings)
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<View>(R.id.sphy_set_info).setOnClickListener {
            startActivity(Intent(this, SphyDeviceInfoActivity::class.java).putExtra("device_id", deviceId))
        }
        findViewById<View>(R.id.sphy_set_clear).setOnClickListener {
            HintDataDialog(this, getString(R.string.sphy_delete_member_records), "", object : HintDataDialog.DialogListener {
                override fun tvSucceedListener(view: View?) {
                    val chosen = SPSphy.getInstance().sphyId
                    // sphyId stays -1 until a member is chosen in the drawer, and then the main
                    // user's sub-user id from the DB is used instead.
                    val subUserId = if (chosen != -1L) chosen else DBHelper.getInstance().findUserMain().subUserId
                    // The account id and token come from the shared settings.
                    deletePresenter.deleteAllSphyData(SP.getInstance().appUserId, SP.getInstance().token, subUserId, deviceId)
                }
            }).show()
        }
    }

    override fun onDeleteSuccess() {
        // No list is reloaded here; only SphyMainActivity's static flag is raised to mark the
        // records as changed.
        SphyMainActivity.sphyDataIsChanged = true
        MyToast.makeText(this, R.string.sphy_deleted, 0)
    }

    override fun onDeleteFailure() {
        MyToast.makeText(this, R.string.delete_failed_tips, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after the screen is destroyed releases this view from the presenter.
        deletePresenter.detachView()
    }
}
