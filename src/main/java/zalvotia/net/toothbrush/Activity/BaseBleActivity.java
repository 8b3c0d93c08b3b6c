/*
 * Base class for toothbrush screens that use Bluetooth LE. Before onCreate it applies the saved
 * language, then loads the device named by the "device_id" extra, builds the window and toolbar,
 * and hands off to the subclass's initView and initData. Scanning starts through
 * startScanBleDevice, which checks location permission, then the location service, then starts a
 * 30-second scan only if mac is not already connected. Permission results and the return from
 * location settings both run that check again. Subclasses supply the layout, the right-button
 * action and UI messages delivered through mHandler.
 */
package zalvotia.net.toothbrush.Activity;

import zalvotia.net.toothbrush.R;
import zalvotia.net.toothbrush.Utils.SPToothbrush;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.mbluetoothlib.BleBaseActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 蓝牙业务基类
 */
public abstract class BaseBleActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks, OnCallbackBle {

    protected Toolbar tb_public_title;
    protected TextView tv_public_title;
    /**
     * This default stays when no device record is found, and onPermissionsOk uses it for the
     * connection check.
     */
    protected String mac = "00:00:00:00:00:00";
    public Device mDevice;
    /**
     * This is 0 when the intent has no "device_id" extra.
     */
    protected long deviceid;
    //权限请求码
    private static final int PERMISSION = 101;
    //超时时间
    private long mTimeOut = 30 * 1000;

    public BaseBleActivity() {
        // LOCATION_SERVER is a final instance field, so it has to be assigned here. It is the
        // request code that onActivityResult matches when the user comes back from location
        // settings.
        LOCATION_SERVER = 102;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        //多语言设置
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialised before the device lookup because setDeviceId below needs the instance.
        SPToothbrush.init(this);
        //设置布局
        setContentView(getLayoutId());
        deviceid = getIntent().getLongExtra("device_id", 0);
        // When no record is found, mDevice is null, mac keeps its default and no device id is
        // stored.
        mDevice = DBHelper.getInstance().findDevice(deviceid);
        if (mDevice != null) {
            mac = mDevice.getMac();
            SPToothbrush.getInstance().setDeviceId(deviceid);
        }

        //初始化一些必须的内容
        initWindows();
        //初始化头部
        findTopView();
        // Runs after findTopView, so subclasses can use the title views in initView and initData.
        initView();
        initData();

    }

    /**
     * This does not scan directly; the scan starts only at the end of the permission and
     * location-service chain.
     */
    protected void startScanBleDevice() {
        //去请求必要的权限
        initPermissions();
    }


    /**
     * 初始化标题
     */
    private void findTopView() {
        tb_public_title = findViewById(R.id.tb_public_title);
        tv_public_title = findViewById(R.id.tv_public_title);
        tv_public_title.setText("");
        tb_public_title.setTitle("");
        // Making the toolbar the action bar is what sends the home item and R.id.img_public_right
        // to onOptionsItemSelected.
        setSupportActionBar(tb_public_title);
        tb_public_title.setBackgroundColor(getResources().getColor(R.color.public_white));
        //沉浸式状态栏
        changstatusBar(getResources().getColor(R.color.public_white));
    }


    /**
     * 沉浸式状态栏
     */
    public void changstatusBar(int color) {
        Window window = getWindow();
        // Translucent status must be cleared and system-bar background drawing enabled for
        // setStatusBarColor to take effect; that method exists only from API 21.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(0xdd000000 + color);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            myFinish();
            return true;
        } else if (item.getItemId() == R.id.img_public_right) {
            onClickRight();
            // Unlike home, the right item still runs onClickRight but returns false, so the
            // selection is not marked as consumed.
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held back key from calling myFinish again, and subclasses
        // can override myFinish to change what back does.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    protected void myFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the main screen disconnects all devices; closing any other screen leaves
        // connections open.
        if (this instanceof ToothBrushMainActivity) {
            //破坏当前activity时如果是主页面就断开所有设备
            if (mBluetoothService != null) {
                mBluetoothService.disconnectAll();
            }
        }
    }

    /**
     * 屏幕基本设置
     */
    protected void initWindows() {
        //只允许竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //android6.0以后可以对状态栏文字颜色和图标进行修改
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //文字颜色为黑色
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    // 权限
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private HintDataDialog mHintDataDialog;
    // 定位服务
    protected final int LOCATION_SERVER;

    /**
     * 初始化权限,开始扫描
     */
    private void initPermissions() {
        // 检查位置权限
        if (!EasyPermissions.hasPermissions(this, LOCATION_PERMISSION)) {
            // The system's answer comes back through onRequestPermissionsResult to
            // EasyPermissions. A grant calls initPermissions again, so the location-service check
            // follows.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
        } else {
            // 检查定位服务
            if (!AppStart.isLocServiceEnable(this)) {
                // With location services off, no scan runs. Confirming opens the location settings
                // with LOCATION_SERVER so onActivityResult checks again, while cancelling just
                // closes the dialog.
                mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title), getResources().getString(R.string.open_location), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvCancelListener(View v) {

                    }

                    @Override
                    public void tvSucceedListener(View v) {
                        AppStart.startLocationActivity(BaseBleActivity.this, LOCATION_SERVER);
                    }
                });
                mHintDataDialog.show();
            } else {
                // 权限正常
                onPermissionsOk();
            }
        }
    }

    private void onPermissionsOk() {
        // With a null service or an already connected mac, no scan is started.
        if (mBluetoothService != null && !mBluetoothService.getConnectStatus(mac)) {
            startScanBle(mTimeOut);
        }
    }

    /**
     * 请求权限成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // 权限正常
        initPermissions();
    }

    /**
     * 禁止了部分权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only denials of the location request code are handled; any other code is ignored.
        switch (requestCode) {
            case PERMISSION: {
                boolean canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0]);
                // True means the user can still be asked, so a toast says why it is needed. False means
                // the system will no longer prompt, so the dialog sends the user to app settings,
                // and cancelling closes the screen.
                if (canAskAgain) { //禁止但没有选择永不提示
                    // User denied the permission
                    Toast.makeText(this, getResources().getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else { //禁止且选择防止提示
                    mHintDataDialog = new HintDataDialog(this,
                            getResources().getString(R.string.warm_reminder_title),
                            getResources().getString(R.string.open_local_permission),
                            new HintDataDialog.DialogListener() {
                                @Override
                                public void tvCancelListener(View v) {
                                    finish();
                                }

                                @Override
                                public void tvSucceedListener(View v) {
                                    AppStart.startUseSetActivity(BaseBleActivity.this);
                                }
                            });
                    mHintDataDialog.show();
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 转发到EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 跳转开关返回
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check reruns whatever the result code is, so if the service is still off the dialog
        // appears again.
        if (requestCode == LOCATION_SERVER) {
            initPermissions();
        }
    }


    /**
     * Called in onCreate before the device lookup, so it cannot depend on mDevice.
     */
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onClickRight();

    /**
     * 处理UI线程消息
     *
     * @param msg 消息
     */
    protected abstract void uiHandlerMessage(Message msg);

    // UI线程
    protected Handler mHandler = new MyHandler(this);

    // 静态内部类
    private static class MyHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding a destroyed activity in memory.
         */
        private WeakReference<BaseBleActivity> mActivity;

        MyHandler(BaseBleActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // After the activity is collected, messages are dropped instead of being delivered.
            if (mActivity.get() == null) {
                return;
            }
            // 处理器
            mActivity.get().uiHandlerMessage(msg);
        }
    }

}
