/*
 * Base activity for the lock screens that adds a fixed setup order, a message handler and a
 * location-permission check on top of the Bluetooth base class. onCreate picks a layout and then
 * init() runs findTopView, addInit, initView, initData and initListener in that order, so
 * subclasses fill in the abstract steps with the toolbar already bound. Messages posted to
 * mHandler reach the subclass's uiHandlerMessage and are cleared in onDestroy. initPermissions
 * drives the location flow through the EasyPermissions callbacks and reaches onPermissionsOk only
 * when the permission is held and location services are on.
 */
package com.normevik.modulelock;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.normevik.mbluetoothlib.BleBaseActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.KeyBoardUtils;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulelock.utils.SPLock;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class LockBleAppBaseActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks {
    protected String TAG = "TagLock";

    protected Context mContext;
    protected Toolbar mToolbar;//标题
    protected TextView mTvTopTitle;//标题
    /**
     * Created during field initialization, so it exists before onCreate. It holds the activity
     * only weakly (see MyHandler).
     */
    protected Handler mHandler = new MyHandler(this);

    //定位权限
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code for the location permission request. onPermissionsDenied reacts only to this
     * code.
     */
    private final int PERMISSION = 101;
    /**
     * Request code used when the location settings screen is opened. It is protected, so
     * subclasses can match it against results in onActivityResult.
     */
    protected final int LOCATION_SERVER = 102;

    //弹窗
    private HintDataDialog mHintDataDialog = null;//弹窗


    @Override
    protected void attachBaseContext(Context newBase) {
        // Before attaching, the base context is replaced by one set to the stored language id, so
        // this activity's resources follow that language. SPLock.init runs only after the base
        // context is attached.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
        SPLock.init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-zero layout id wins over getLayoutView(). If the id is 0 and getLayoutView()
        // returns null, no content is set, init() never runs and mContext stays null.
        if (getLayoutId() != 0) {
            initWindows();
            setContentView(getLayoutId());
            SaveActivityData(savedInstanceState);
            // mContext is assigned before init() so that the subclass setup steps can use it.
            mContext = this;
            init();
        } else if (getLayoutView() != null) {
            initWindows();
            setContentView(getLayoutView());
            SaveActivityData(savedInstanceState);
            mContext = this;
            init();
        }
    }

    protected void initWindows() {
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Android6.0以上实现状态栏文字颜色为暗色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    protected View getLayoutView() {
        return null;
    }

    //布局文件ID
    protected abstract int getLayoutId();

    //控件初始化
    protected final void init() {
        // findTopView runs first, so mToolbar and mTvTopTitle are already set, or null when the
        // layout lacks those ids, when the subclass steps run.
        findTopView();
        addInit();
        initView();
        initData();
        initListener();
    }

    protected void addInit() {
    }

    protected void findTopView() {
        mToolbar = findViewById(R.id.tb_public_title);
        mTvTopTitle = findViewById(R.id.tv_public_title);
        if (mToolbar != null) {
            // The toolbar's own title is cleared because the title text goes into mTvTopTitle
            // instead. Both views are optional.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }


    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /**
     * 恢复数据
     */
    protected void SaveActivityData(Bundle savedInstanceState) {
    }


    protected abstract void uiHandlerMessage(Message msg);

    /**
     * Static, with a weak reference, so a queued or delayed message does not keep a finished
     * activity alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LockBleAppBaseActivity> mActivity;

        MyHandler(LockBleAppBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected, the message is dropped instead of dispatched.
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    /**
     * Two-stage check. Without the fine location permission it asks through EasyPermissions, and
     * the answer comes back in onPermissionsGranted or onPermissionsDenied. With the permission,
     * the location service is checked next.
     */
    protected void initPermissions() {
        if (!EasyPermissions.hasPermissions(mContext, LOCATION_PERMISSION)) {
            EasyPermissions.requestPermissions(
                    this,
                    mContext.getString(R.string.open_local_permission),
                    PERMISSION,
                    LOCATION_PERMISSION);
        } else {
            boolean isOpenLocServer = AppStart.isLocServiceEnable(mContext);
            if (!isOpenLocServer) {
                // Location service off: confirm opens location settings with LOCATION_SERVER and
                // cancel does nothing. onPermissionsOk is not called on either path.
                mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_location), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvSucceedListener(View view) {
                        startLocationActivity();
                    }

                    @Override
                    public void tvCancelListener(View view) {
                    }
                });
                mHintDataDialog.show();
            } else {
                // Reached only with the permission granted and the location service enabled. The
                // default hook does nothing.
                onPermissionsOk();
            }
        }
    }

    protected void onPermissionsOk() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // This is reached after a grant through EasyPermissions, and it rechecks the location
        // service through initPermissions().
        initPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only the PERMISSION request code is handled; denials for other codes are ignored.
        switch (requestCode) {
            case PERMISSION:
                // Rationale is true when the user denied but may still be asked, so a toast says why
                // it is needed. Otherwise the dialog sends the user to the app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
                    Toast.makeText(this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_local_permission), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvSucceedListener(View view) {
                            AppStart.startUseSetActivity(mContext);
                        }

                        @Override
                        public void tvCancelListener(View view) {
                        }
                    });
                    mHintDataDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers onPermissionsGranted and
        // onPermissionsDenied. Without it, the location flow stops after the system prompt.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    protected void startLocationActivity() {
        AppStart.startLocationActivity(this, LOCATION_SERVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //--------------------Toolbar右边图标的点击事件-------------------------//

    @Override//toolbar按钮的添加
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // The toolbar up arrow finishes through myFinish, so any subclass override of that
            // hook runs here too.
            myFinish();
            return true;
        }
        if (itemId == R.id.img_public_right) {
            onClickRight();//右边按钮点击事件
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //右边按钮点击事件
    protected void onClickRight() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, with repeat count 0, is handled. Repeats from a held key go
        // to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //activity销毁
    protected void myFinish() {
        finish();
    }

    /*** 触发关闭键盘，子类可复写 */
    protected void onTriggerHideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // mContext is this activity, so the cast holds once onCreate has set it.
        KeyBoardUtils.hide(imm, (Activity) mContext);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
            // space hides the keyboard. The event is still passed on.
            case MotionEvent.ACTION_DOWN:
                onTriggerHideKeyBoard();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {//清除msg
            // Clearing all pending messages and callbacks stops delayed messages, such as a
            // countdown, from reaching uiHandlerMessage after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

}
