/*
 * Decides, after a two-second pause, whether the app opens the main screen or the login and
 * registration screen. initData reads the saved user id and token; with both present and a local
 * main user, it starts a token refresh and queues OPEN_APP, otherwise it queues LOGIN_APP. A
 * refresh reply saying the session is no longer valid removes the queued OPEN_APP and sends
 * LOGIN_APP at once, and uiHandlerMessage opens the screen for whichever message it handles and
 * finishes the splash. A separate storage-permission path re-runs initData after a grant, a denial
 * or a return from system settings.
 */
package com.normevik.elink.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import cn.net.zalvotia.modulebodyfatscale.Util.T;

import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.elink.activity.user.SelectLoginRegisteredActivity;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.TokenBean;
import com.normevik.httplib.app.user.ToKenHttpUtils;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AppBaseActivity implements EasyPermissions.PermissionCallbacks {

    //标识 打开App
    private final int OPEN_APP = 0x01;
    //标识 跳转未登录
    private final int LOGIN_APP = 0x02;

    private ToKenHttpUtils mGetToKenUtils;
    //启动停留的时间
    private int outTime = 2 * 1000;
    private long appUserId;


    private String token;



    private String[] WRITEPERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private int PERMISSION = 101;
    private HintDataDialog mHintDataDialog;
    /**
     * Set just before the user is sent to system settings, so onResume knows to re-run initData on
     * return.
     */
    private boolean mOpenedSettings = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        Intent intent = null;
        // Both branches cancel any token request still running before leaving.
        switch (msg.what) {
            //进入首页
            case OPEN_APP:
                if (mGetToKenUtils != null) {
                    mGetToKenUtils.cancel();
                }
                intent = new Intent(this, MainActivity.class);
                break;

            //进入登录注册页
            case LOGIN_APP:
                if (mGetToKenUtils != null) {
                    mGetToKenUtils.cancel();
                }
                intent = new Intent(this, SelectLoginRegisteredActivity.class);
                break;
        }

        if (intent != null) {
            startActivity(intent);
        }
        // finish runs for any message, so an unexpected what value also closes the splash without
        // opening a screen.
        finish();
    }

    @Override
    protected void initWindows() {
        super.initWindows();
        //设置全屏，且状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the layout draw under the status bar,
            // which is made transparent; older versions hide the status bar with FLAG_FULLSCREEN
            // instead.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void refreshToken() {
        // Created before the credential check so uiHandlerMessage has an object to cancel even
        // when no request is sent.
        if (mGetToKenUtils == null) {
            mGetToKenUtils = new ToKenHttpUtils();
        }

        if (appUserId == 0 || token == null || token.equals("")) {
            return;
        }
        mGetToKenUtils.getToKen(appUserId, token, new ToKenHttpUtils.OnTokenListener() {
            @Override
            public void onSuccess(TokenBean bean) {
                switch (bean.getCode()) {
                    case 200:
                        SP.getInstance().putToken(bean.getToken());
                        break;
                    // 20998 has no break, so it falls through and gets the same logout handling as
                    // 20999.
                    case 20998:
                        L.e(TAG, "账号在其他设备登录");
                    case 20999:
                        L.e(TAG, "身份信息过期");
                        // Drops the OPEN_APP still waiting out its two seconds and goes to login
                        // at once; if OPEN_APP was already handled, there is no queued message to
                        // remove.
                        mHandler.removeMessages(OPEN_APP);
                        mHandler.sendEmptyMessage(LOGIN_APP);
                        SP.getInstance().clear();
                        DBHelper.getInstance().clean();
                        break;
                    // Other codes, and a failed request mapped to 400, go to HttpCodeIm; neither
                    // path touches the queued OPEN_APP, so the main screen still opens.
                    default:
                        httpDataProcess(bean.getCode());
                        break;
                }
            }

            @Override
            public void onFailed(TokenBean bean) {
                httpDataProcess(400);
            }
        });
    }

    private void httpDataProcess(int code) {
        HttpCodeIm.getInstance().onCode(code);
    }

    @Override
    protected void initData() {
        appUserId = SP.getInstance().getAppUserId();
        token = SP.getInstance().getToken();
        //查看本地用户信息， 如果不存在，直接跳转登录页
        if (appUserId == 0 || token == null || token.equals("")) {
            // A missing id or a null or empty token skips both the refresh and the device reset;
            // the login screen opens after outTime.
            mHandler.sendEmptyMessageDelayed(LOGIN_APP, outTime);
            return;
        }
        // A saved token is not enough on its own; a main user must also exist in the local
        // database.
        if (DBHelper.getInstance().findUserMain() != null) {
            refreshToken();
        } else {
            mHandler.sendEmptyMessageDelayed(LOGIN_APP, outTime);
            return;
        }
        // 重置类型29设备的附着状态
        List<Device> devices = DBHelper.getInstance().findDevice(29);
        // Each type-29 device gets its attach value set to the string false, and the whole list is
        // written back in one call before the main screen is queued.
        if (devices != null) {
            for (Device device : devices) {
                device.setAttach(Boolean.FALSE.toString());
            }
            DBHelper.getInstance().addDevice(devices);
        }
        mHandler.sendEmptyMessageDelayed(OPEN_APP, outTime);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so later resumes, such as returning from another screen, do
        // not re-run initData.
        if (mOpenedSettings) {
            mOpenedSettings = false;
            initData();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initData();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 101 is the same value as PERMISSION, the request code initPermissions uses.
        switch (requestCode) {
            case 101:
                T.showShort(this, this.getResources().getString(R.string.request_permission_failed_result));
                mHintDataDialog = new HintDataDialog(mContext,
                        mContext.getResources().getString(R.string.warm_reminder_title),
                        mContext.getString(R.string.write_stroge_permission), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvCancelListener(View view) {
                        // Cancel continues startup without the storage permission.
                        initData();
                    }

                    @Override
                    public void tvSucceedListener(View view) {
                        mOpenedSettings = true;
                        AppStart.startUseSetActivity(mContext);
                    }
                });
                mHintDataDialog.show();
                break;
        }
    }

    protected void initPermissions() {
        // With the permission already held, initData runs directly; otherwise the result reaches
        // onPermissionsGranted or onPermissionsDenied through onRequestPermissionsResult.
        if (EasyPermissions.hasPermissions(mContext, WRITEPERMISSION)) {
            initData();
        } else {
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.write_stroge_permission), PERMISSION,
                    WRITEPERMISSION);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what turns the raw result into the onPermissionsGranted
        // or onPermissionsDenied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
