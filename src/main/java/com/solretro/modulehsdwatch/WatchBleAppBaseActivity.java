/*
 * Base for watch screens that need a Bluetooth scan: it sets the display language, locks portrait,
 * builds the layout, then runs the subclass hooks findTopView, initView, initData and initListener
 * in that order. A scan request passes through a permission chain before it reaches the parent's
 * startScanBle. Fine-location permission is requested first, then the system location switch is
 * checked, and only when both pass does onPermissionsOk forward the stored timeout. Messages
 * posted to mHandler reach uiHandlerMessage through a weak reference, and the toolbar home button
 * and the back key both close the screen through myFinish.
 */
package com.solretro.modulehsdwatch;

import android.Manifest;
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

import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.KeyBoardUtils;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class WatchBleAppBaseActivity extends WatchBleBaseActivity implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Holds the runtime subclass name, so logs show the concrete screen rather than this base.
     */
    protected String TAG = this.getClass().getName();
    /**
     * Built while the activity is constructed, which happens on the main thread, so the
     * no-argument Handler binds to the main looper and uiHandlerMessage runs there.
     */
    protected Handler mHandler = new MyHandler(WatchBleAppBaseActivity.this);
    /**
     * Assigned in onCreate before init, so it is still null inside attachBaseContext.
     */
    protected Context mContext;
    //顶部控件
    protected Toolbar mToolbar;
    protected TextView mTvTopTitle;
    /**
     * The only permission checked before scanning; its first entry is also used for the rationale
     * check in onPermissionsDenied.
     */
    private String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code passed to EasyPermissions; onPermissionsDenied reacts only to this code.
     */
    private final int PERMISSION = 101;//权限请求码
    /**
     * Request code for the system location settings screen; onActivityResult matches it to resume
     * the scan.
     */
    protected final int LOCATION_SERVER = 102;//定位开关页面请求码
    /**
     * Kept from startScanBle until the permission chain finishes, because the grant and settings
     * callbacks arrive later without the timeout.
     */
    private long mTimeOut;
    /**
     * Holds the last dialog shown; initPermissions and onPermissionsDenied each build a new one
     * every time they show it.
     */
    private HintDataDialog mHintDataDialog = null;//打开权限对话框

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with the language id saved in SP before passing it to super,
        // so the attached context loads resources in the chosen language.
        Context context = LanguageUtils.setDefaultLanguage(newBase,SP.getInstance().getLanguageId());
        super.attachBaseContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero layout id wins, and getLayoutView is consulted only when it is 0. If that also
        // returns null, no view is set, mContext stays null and none of the init hooks run.
        if (getLayoutId() != 0) {
            // Orientation and status bar flags are set before setContentView, so the first layout
            // already uses them.
            initWindows();
            setContentView(getLayoutId());
            SaveActivityData(savedInstanceState);
            // Assigned before init so that initView and initData in subclasses can use mContext.
            mContext = this;
            init();
        } else {
            if (getLayoutView() != null) {
                initWindows();
                setContentView(getLayoutView());
                SaveActivityData(savedInstanceState);
                mContext = this;
                init();
            }
        }

    }

    /**
     * 保存Activity销毁前的数据
     *
     * @param savedInstanceState
     */
    protected void SaveActivityData(Bundle savedInstanceState) {

    }

    /**
     * Final so the hook order holds: views are found before data is loaded, and listeners are
     * wired last, after the views they attach to exist.
     */
    protected final void init() {
        findTopView();
        initView();
        initData();
        initListener();
    }

    protected void findTopView() {
        // Both views are optional; layouts without the shared title bar get null here.
        mToolbar = findViewById(R.id.tb_public_title);
        mTvTopTitle = findViewById(R.id.tv_public_title);
        if (mToolbar != null) {
            // The toolbar's own title is blanked so only mTvTopTitle shows one.
            // setSupportActionBar routes home and menu clicks to onOptionsItemSelected.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * 获取main_xml
     *
     * @return
     */
    protected abstract int getLayoutId();

    /**
     * Fallback for screens built in code; it is used only when getLayoutId returns 0.
     */
    protected View getLayoutView() {
        return null;
    }

    /**
     * 绑定控件，获取起
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件
     */
    protected abstract void initListener();

    /**
     * 界面数据返回
     *
     * @param message
     */
    protected abstract void uiHandlerMessage(Message message);

    /**
     * 右侧按钮按下的事件
     */
    protected void onClickRight() {

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returning true marks the item as handled; any other id falls through to the default
        // handling.
        switch (item.getItemId()) {
            case android.R.id.home://左侧按钮按下
                myFinish();
                return true;
            case R.id.img_public_right://右侧按钮按下
                onClickRight();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void initWindows() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//状态栏深色字体
            // Sets the light status bar flag, which asks for dark status bar icons. This call
            // replaces any other visibility flags on the decor view. Below API 23 the flag does
            // not exist, so nothing is set.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            );
        }

    }

    /**
     * handler的内部类，对象弱引用
     */
    private static class MyHandler extends Handler {
        /**
         * A weak reference lets a message that is still queued after the activity closes avoid
         * holding it in memory. Once the reference is cleared, the message is dropped.
         */
        private WeakReference<WatchBleAppBaseActivity> mActivity;

        MyHandler(WatchBleAppBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    /**
     * 开始扫描蓝牙
     *
     * @param timeOut 超时时间
     */
    @Override
    protected void startScanBle(long timeOut) {
        // Overrides the parent scan start. The timeout is stored and the permission chain runs,
        // and the parent scan starts only from onPermissionsOk.
        this.mTimeOut = timeOut;
        initPermissions();
    }

    /**
     * 初始化权限
     */
    protected void initPermissions() {
        // Checks run in order, permission first and then the location switch. Each failure stops
        // the chain until its callback re-enters it.
        if (!EasyPermissions.hasPermissions(mContext, LOCATION_PERMISSION)) {
            //权限没开
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
        } else if (!AppStart.isLocServiceEnable(mContext)) {
            //定位没开
            mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_location), new HintDataDialog.DialogListener() {
                @Override
                public void tvSucceedListener(View view) {
                    // Opens the location settings screen, whose result returns to onActivityResult
                    // with LOCATION_SERVER. Cancel leaves the scan unstarted.
                    startLocationActivity();
                }

                @Override
                public void tvCancelListener(View view) {
                }
            });
            mHintDataDialog.show();
        } else {
            onPermissionsOk();
        }
    }

    /**
     * 权限请求成功回调
     *
     * @param requestCode 请求码
     * @param perms       请求的权限
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Re-runs the whole check instead of scanning directly, so a newly granted permission
        // still meets the location-switch check.
        initPermissions();
    }

    protected void onPermissionsOk() {
        // Calls the parent's startScanBle directly, which skips this class's override so the
        // permission chain is not entered again.
        super.startScanBle(mTimeOut);
    }

    /**
     * 权限请求失败回调
     *
     * @param requestCode 请求码
     * @param perms       请求的权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only the location request code is handled; denials for other codes do nothing here.
        switch (requestCode) {
            case PERMISSION:
                // If a rationale can still be shown, a toast says why it is needed. Otherwise the system
                // won't prompt again, so the user is sent to the app settings page.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
                    Toast.makeText(this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else {
                    // Reached when no rationale can be shown; the confirm button opens the app
                    // settings page.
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
        // Hands the raw result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    protected void startLocationActivity() {
        AppStart.startLocationActivity(this, LOCATION_SERVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scan resumes whenever the settings screen returns, whatever the result code, and the
        // location switch is not checked again.
        if (requestCode == LOCATION_SERVER) {
            onPermissionsOk();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event is handled; repeats from a held key (count above 0) go to the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 终止界面
     */
    protected void myFinish() {
        // Subclasses can override this to add work before closing; both the home button and the
        // back key reach it.
        finish();
    }

    protected void onTriggerHideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Casts mContext to an Activity, which holds because onCreate sets it to this.
        KeyBoardUtils.hide(imm, (android.app.Activity) mContext);
    }

    /**
     * Activity.onTouchEvent receives only touches that no view consumed, so tapping empty space
     * hides the keyboard; the event is still passed on.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //触摸动作  隐藏软键盘
            onTriggerHideKeyBoard();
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
        if (mHandler != null) {
            // A null token removes every pending callback and message, so uiHandlerMessage is not
            // called after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }

    }
}
