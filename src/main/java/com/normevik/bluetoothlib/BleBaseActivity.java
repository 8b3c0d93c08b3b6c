package com.normevik.bluetoothlib;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;

import com.normevik.bluetoothlib.server.ELinkBleServer;

/**
 * A screen bound to ELinkBleServer: onServiceSuccess once mBluetoothService is there, onServiceErr if the
 * service goes away, unbindServices when the screen closes; then the service no longer calls it, if it was the
 * service's callback.
 */
public abstract class BleBaseActivity extends AppCompatActivity {
    protected ELinkBleServer mBluetoothService;
    private boolean mBound;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothService = ((ELinkBleServer.BluetoothBinder) service).getService();
            onServiceSuccess();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothService = null;
            onServiceErr();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBound = bindService(new Intent(this, ELinkBleServer.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unbindServices();
        if (mBluetoothService != null && mBluetoothService.getOnCallback() == this) {
            mBluetoothService.setOnCallback(null);
        }
        if (mBound) {
            unbindService(mConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    /** Scans for timeOut ms through the bound service. */
    protected void startScanBle(long timeOut) {
        if (mBluetoothService != null) {
            mBluetoothService.scanLeDevice(timeOut);
        }
    }

    protected void stopScanBle() {
        if (mBluetoothService != null) {
            mBluetoothService.stopScan();
        }
    }

    public abstract void onServiceSuccess();

    public abstract void onServiceErr();

    public abstract void unbindServices();
}
