/*
 * Provides the common base for the mask module's device screens. It applies the saved language
 * before the context is attached and loads the Device whose id arrives in the "device_id" extra.
 * Only when that device exists does it wire the toolbar, the window styling and the subclass's
 * initView and initData hooks. Subclasses call initPermissions to start a Bluetooth scan, which
 * checks the fine-location permission first and then the location service, and restarts the scan
 * only when both are available. Permission results come back through EasyPermissions, a return
 * from location settings re-enters the same check, and messages posted to mHandler are passed to
 * the subclass's uiHandlerMessage.
 */
package zalvotia.net.modulegauzemask.Acitivity;

import zalvotia.net.modulegauzemask.R;
import zalvotia.net.modulegauzemask.Utils.SPMask;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.normevik.bluetoothlib.BleBaseActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description @Base,处理地标权限
 */
public abstract class BaseAppActivity extends BleBaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Request code passed to EasyPermissions; onPermissionsDenied ignores denials that carry any
     * other code.
     */
    private static final int PERMISSION = 101;//定位权限请求
    protected Device mDevice;
    /**
     * Replaced by the loaded device's MAC in onCreate; keeps its initial value when no device is
     * found.
     */
    protected String mMac = "00:00:00:00:00:00";//mac
    protected long deviceId;
    /**
     * Timeout handed to startScanBle each time onPermissionsOk restarts a scan.
     */
    private int mTimeOut = 30000; //搜索时长
    protected Toolbar tb_public_title;
    /**
     * 统一处理一些handler事件
     */
    protected Handler mHandler = new MyHandler(this);
    /**
     * Holds the most recently shown hint dialog; each permission or location prompt replaces it
     * with a new instance.
     */
    private HintDataDialog mHintDataDialog;
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied to the incoming context before super receives it, so resources
        // loaded later resolve in the language id stored in SP.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }

    /**
     * 初始化布局
     */
    protected abstract int getLayout();

    /**
     * 处理布局
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 点击ToolRight触发此事件
     */
    protected abstract void onClickRight();

    /**
     * Handler返回事件
     */
    protected abstract void uiHandlerMessage(Message msg);

    /**
     * 初始化状态栏
     */
    protected void initWindows() {
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The light status bar flag exists from API 23, so older versions keep the default status
        // bar icon colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //设置字体颜色黑色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findTopView looks up the toolbar, and SPMask must be
        // initialised before getInstance is used to store the id.
        setContentView(getLayout());
        SPMask.init(this);
        // A missing extra yields 0, and the id is saved even when no matching device exists.
        deviceId = getIntent().getLongExtra("device_id", 0);
        SPMask.getInstance().saveDeviceId(deviceId);
        mDevice = DBHelper.getInstance().findDevice(deviceId);
        // Without a stored device the screen keeps the bare layout: toolbar binding, window setup,
        // initView and initData are all skipped, so subclass code in those hooks runs only with a
        // non-null mDevice.
        if (mDevice == null) {
            return;
        }
        mMac = mDevice.getMac();
        findTopView();
        initWindows();
        initView();
        initData();
    }

    /**
     * 绑定标题栏
     */
    private void findTopView() {
        tb_public_title = findViewById(R.id.tb_public_title);
        tb_public_title.setTitle("");
        // Making the toolbar the support action bar is what routes its home and menu item clicks
        // into onOptionsItemSelected.
        setSupportActionBar(tb_public_title);
        changstatusBar(getResources().getColor(R.color.public_bg));
    }

    /**
     * 设置状态栏颜色和透明度
     *
     * @param mColor 颜色
     */
    private void changstatusBar(int mColor) {
        // Translucency is cleared and system bar background drawing is enabled before the colour
        // is set, because the window paints a status bar colour only with that flag on.
        Window window = getWindow();
        // 取消状态栏透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置透明度
        int statusBarColor = Color.argb(221, 0, 0, 0)+ mColor;
        // 设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(statusBarColor);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            //返回
            myFinish();
            // Home consumes the event; the device item calls onClickRight but returns false,
            // leaving the event unconsumed.
            return true;
        } else if (item.getItemId() == R.id.device) {
            onClickRight();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 关闭Activity
     */
    protected void myFinish() {
        finish();
    }


    //--------------------------------------------处理地标权限-------------------------------------------------------
    /**
     * 开始检查并处理定位权限
     */
    protected void initPermissions() {
        // Three outcomes: without the permission it is requested with code PERMISSION; with the
        // permission but the location service off, a dialog is shown; with both available, the
        // scan starts.
        if (!EasyPermissions.hasPermissions(this, LOCATION_PERMISSION)) {
            //无定位权限
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.open_local_permission),
                    PERMISSION, LOCATION_PERMISSION);
        } else {
            //检查位置服务
            if (!AppStart.isLocServiceEnable(this)) {
                //没有打开位置服务，则展示弹窗
                mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title),
                        getResources().getString(R.string.open_location), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvCancelListener(View view) {
                    }

                    @Override
                    public void tvSucceedListener(View view) {
                        // Opening location settings with LOCATION_SERVER makes onActivityResult
                        // rerun this check on return, so the dialog reappears until the service is
                        // on or the user cancels.
                        AppStart.startLocationActivity(BaseAppActivity.this, LOCATION_SERVER);
                    }
                });
                mHintDataDialog.show();
            } else {
                onPermissionsOk();
            }
        }
    }

    /**
     * 权限申请成功
     */
    private void onPermissionsOk() {
        // Stops the inherited service's current scan before starting a new one, so repeated
        // permission checks do not stack scans.
        mBluetoothService.stopScan();
        startScanBle(mTimeOut);
    }

    /**
     * Request code for the location settings screen, matched in onActivityResult.
     */
    protected final int LOCATION_SERVER = 102;

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Any granted request code checks the location service, then scans.
        initPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode != PERMISSION) {
            return;
        }
        //已拒绝权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
            Toast.makeText(this, getResources().getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
        } else {
            //已拒绝，并且不再询问。
            mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title),
                    getResources().getString(R.string.open_local_permission), new HintDataDialog.DialogListener() {
                @Override
                public void tvCancelListener(View view) {
                    finish();
                }

                @Override
                public void tvSucceedListener(View view) {
                    AppStart.startUseSetActivity(BaseAppActivity.this);
                }
            });
            mHintDataDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what dispatches onPermissionsGranted and
        // onPermissionsDenied for this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SERVER) {
            initPermissions();
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; the weak reference lets a finished
     * activity be collected, and any message that arrives after that is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BaseAppActivity> mActivity;

        MyHandler(BaseAppActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().uiHandlerMessage(msg);
        }
    }

}
