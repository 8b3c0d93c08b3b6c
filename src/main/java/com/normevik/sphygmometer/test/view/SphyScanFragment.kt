/*
 * onViewCreated makes the presenter, registers the fragment for BLE callbacks and binds the BLE
 * service. Once the service is bound and Bluetooth is ready, the presenter scans. The presenter
 * reports a monitor's address through onScanResult, which remembers the address and asks the
 * service to connect. When that device's services are discovered, a dialog lists the stored users.
 * The chosen user's id and the address go to the parent fragment's onActivityResult. If the
 * remembered device disconnects, the scan starts again. onDestroy undoes the registration, scan
 * and binding.
 */
package com.normevik.sphygmometer.test.view

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.normevik.bluetoothlib.listener.CallbackDisIm
import com.normevik.bluetoothlib.listener.OnCallback
import com.normevik.bluetoothlib.server.ELinkBleServer
import com.normevik.greendaolib.db.DBHelper
import com.normevik.sphygmometer.R
import com.normevik.sphygmometer.ble.BluetoothReadyHelper
import com.normevik.sphygmometer.test.contract.ScanDeviceContract
import com.normevik.sphygmometer.test.presenter.SphyScanDevicePresenter

/**
 * Scan page of TestContainerFragment: with Bluetooth ready it finds the monitor, connects to it through the app's
 * BLE service and asks who is measuring; then the container starts the test (code 11).
 */
class SphyScanFragment : Fragment(), ScanDeviceContract.View, OnCallback {
    private var presenter: ScanDeviceContract.Presenter? = null
    /**
     * This is the device being connected. BLE callbacks arrive for any device, so they are matched
     * against it.
     */
    private var address: String? = null
    private var service: ELinkBleServer? = null

    /**
     * The app's BLE service: the scan starts once it is bound, with Bluetooth ready.
     */
    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            // Assumes the binder is ELinkBleServer's BluetoothBinder; any other binder throws
            // ClassCastException.
            service = (binder as ELinkBleServer.BluetoothBinder).service
            // The second lambda, run when Bluetooth is not ready, does nothing; bleOpen can still
            // start the scan later.
            BluetoothReadyHelper.ready(this@SphyScanFragment, { presenter?.startScan() }, {})
        }

        override fun onServiceDisconnected(name: ComponentName) {
            service = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sphy_scan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        presenter = SphyScanDevicePresenter(this)
        // Registered before binding so that no discovery or disconnect callback is missed; removed
        // in onDestroy.
        CallbackDisIm.getInstance().addListListener(this)
        // BIND_AUTO_CREATE creates the service if it is not running. The scan itself waits for
        // onServiceConnected.
        requireContext().bindService(Intent(context, ELinkBleServer::class.java), connection, Context.BIND_AUTO_CREATE)
    }

    override fun onScanResult(address: String) {
        this.address = address
        view?.findViewById<TextView>(R.id.sphy_scan_state)?.setText(R.string.sphy_connecting)
        // If the service is not bound yet, or has disconnected, the connect is skipped and the
        // page stays on connecting.
        service?.connectDevice(address)
    }

    override fun onServicesDiscovered(mac: String) {
        // Discoveries for devices other than the one being connected are ignored.
        if (mac != address) return
        // The users are copied into a list that the dialog shows, and the index it hands back
        // picks from that same list.
        val users = ArrayList(DBHelper.getInstance().findUser())
        val dialog = SelectTesterDialog().setSelectAction {
            val data = Intent().putExtra("address", mac).putExtra("subUserID", users[it].subUserId)
            // Calls the parent's onActivityResult directly with request code 11, passing the
            // extras address and subUserID.
            parentFragment?.onActivityResult(11, Activity.RESULT_OK, data)
        }
        dialog.userList = users
        dialog.show(childFragmentManager, "SelectTesterDialog")
    }

    override fun onDisConnected(mac: String?, code: Int) {
        // Only the device being connected resets the page; its address is cleared so a later
        // result can set a new one.
        if (mac == address) {
            address = null
            view?.findViewById<TextView>(R.id.sphy_scan_state)?.setText(R.string.sphy_scanning)
            presenter?.startScan()
        }
    }

    override fun bleOpen() {
        presenter?.startScan()
    }

    override fun bleClose() {
        presenter?.stopScan()
    }

    /**
     * The listener is removed, the scan stopped and the presenter detached before the service is
     * unbound.
     */
    override fun onDestroy() {
        super.onDestroy()
        CallbackDisIm.getInstance().removeListener(this)
        presenter?.stopScan()
        presenter?.detachView()
        requireContext().unbindService(connection)
    }

    companion object {
        fun newInstance(deviceId: Long): SphyScanFragment {
            val fragment = SphyScanFragment()
            fragment.arguments = Bundle().apply { putLong("device_id", deviceId) }
            return fragment
        }
    }
}
