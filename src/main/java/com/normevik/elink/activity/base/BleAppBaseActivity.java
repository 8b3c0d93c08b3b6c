/*
 * Base activity that fixes the setup order and routes UI messages, back navigation and the
 * location-permission check through overridable hooks. onCreate applies window settings and sets
 * the content from getLayoutId or, when that is 0, from getLayoutView, then runs init, which calls
 * findTopView, addInit, initView, initData and initListener in that order. mHandler forwards each
 * message to uiHandlerMessage through a weak reference and is emptied in onDestroy.
 * initPermissions checks fine location, then the location service, and calls onPermissionsOk only
 * once both pass; the stored language is applied to the base context before any of this.
 */
package com.normevik.elink.activity.base;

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

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.normevik.elink.R;
import com.normevik.mbluetoothlib.BleBaseActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.KeyBoardUtils;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

// 创建一个基类的activity
// 1，绑定BaseActivity的初始化和封装
// 2，绑定初始化的布局
// 3，定义顶部toolbar的处理和布局文件的处理
// 4，初始化操作的处理
// 7，加入请求权限的处理方法
// 8，加入定位权限的初始化
// 8，加入log相关定义

public abstract class BleAppBaseActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * getClass gives the runtime subclass, so each screen logs under its own full class name.
     */
    protected String TAG = getClass().getName();
    // UI Handler 定义
    protected Handler mHandler = new MyHandler(this);
    /**
     * Null until onCreate has set the content view and called SaveActivityData, so initWindows and
     * SaveActivityData cannot rely on it.
     */
    protected Context mContext;

    //toolbar
    protected Toolbar mToolbar;
    //顶部名称
    protected TextView mTvTopTitle;


    /**
     * Static with a weak reference so queued messages do not keep a destroyed activity alive; a
     * message arriving after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BleAppBaseActivity> mActivity;

        MyHandler(BleAppBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) return;
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    /**
     * 绑定语言
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before onCreate, so the stored language id must already be readable here; strings
        // loaded through this context then follow that language.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }

    // 权限请求处理
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};
    private final int PERMISSION = 101;
    /**
     * Request code for the location settings screen; the base onActivityResult only calls super,
     * so handling that return is left to subclasses.
     */
    protected final int LOCATION_SERVER = 102;
    private HintDataDialog mHintDataDialog = null;// 权限设置提示弹框

    // UI Handler
    protected abstract void uiHandlerMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero layout id wins; if it is 0 and getLayoutView also returns null, nothing is set
        // up and mContext stays null.
        if (getLayoutId() != 0) {
            initWindows();
            setContentView(getLayoutId());//加载布局文件
            //======================================保存Data====================================================
            SaveActivityData(savedInstanceState);
            mContext = BleAppBaseActivity.this;
            init();
        } else if (getLayoutView() != null) {
            initWindows();
            setContentView(getLayoutView());//加载布局文件
            //======================================保存Data====================================================
            SaveActivityData(savedInstanceState);
            mContext = BleAppBaseActivity.this;
            init();
        }
    }

    /**
     * Portrait is forced on every screen; on API 23 and above the status bar icons are switched to
     * dark for a light background.
     */
    protected void initWindows() {
        //只允许竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏使用深色图标，只支持6.0以上版本
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    //======================================初始化==============================================
    protected final void init() {
        // findTopView goes first so mToolbar and mTvTopTitle are already set when the subclass
        // hooks run.
        findTopView();
        addInit();
        initView();//初始化控件
        initData();//初始化数据
        initListener();//初始化控件事件监听器
    }


    protected void findTopView() {
        mToolbar = this.findViewById(R.id.tb_public_title);
        mTvTopTitle = (TextView) findViewById(R.id.tv_public_title);
        // The title is blanked so the action bar does not show the default activity label; screens
        // without a tb_public_title view skip the action bar setup.
        if (mToolbar != null) {
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    /**
     * value数据保存
     *
     * @param savedInstanceState
     */
    protected void SaveActivityData(Bundle savedInstanceState) {

    }

    /**
     * 获取xml布局文件
     */
    protected abstract int getLayoutId();

    protected View getLayoutView() {
        return null;
    }

    /**
     * Add Init
     */
    protected void addInit() {

    }

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件监听器
     */
    protected abstract void initListener();

    /**
     * 初始化权限
     */
    protected void initPermissions() {
        // Each missing step returns early; onPermissionsOk runs only when the permission is held
        // and the location service is on.
        if (!EasyPermissions.hasPermissions(mContext, LOCATION_PERMISSION)) {
            //没有权限，去申请权限
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
            return;
        }
        // Permission granted but location service off: the dialog's confirm button opens the
        // location settings with LOCATION_SERVER as the request code.
        if (!AppStart.isLocServiceEnable(mContext)) {// 判断GPS是否开启
            //设置了权限，但是未打开GPS
            // 没有打开则弹出对话框
            mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title),
                    mContext.getString(R.string.open_location), new HintDataDialog.DialogListener() {
                @Override
                public void tvSucceedListener(View v) {
                    startLocationActivity();
                }
            });

            mHintDataDialog.show();
            return;
        }
        // 权限初始化OK，OK做一些初始化操作
        onPermissionsOk();
    }

    /**
     * Empty hook for subclass work that needs both the permission and the location service.
     */
    protected void onPermissionsOk() {

    }
    //***********************************带回调的权限请求处理***********************************//

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        //设置了权限
        initPermissions();
    }

    /**
     * Only PERMISSION, the location request, is handled; other request codes are ignored here.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case PERMISSION:
                // True means the user refused without "don't ask again", so a toast says why. False means
                // it is blocked, so send the user to app settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
                    //没有权限跳过的时候
                    Toast.makeText(BleAppBaseActivity.this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else {//勾选了不再提示
                    //没有打开则弹出对话框
                    mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title),
                            mContext.getString(R.string.open_local_permission), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvSucceedListener(View v) {
                            AppStart.startUseSetActivity(BleAppBaseActivity.this);
                        }
                    });

                    mHintDataDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions maps the result to onPermissionsGranted, which re-runs initPermissions
        // to reach the location service check, or to onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    protected void startLocationActivity() {
        AppStart.startLocationActivity(this, LOCATION_SERVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //***********************************点击事件***********************************//

    /**
     * title右边按钮点击
     */
    protected void onClickRight() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow; it and the back key both go through
        // myFinish, so one override changes both.
        if (id == android.R.id.home) {
            myFinish();
            return true;
        } else if (id == R.id.img_public_right) {
            onClickRight();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 limits this to the first event of a press; repeats from a held key
        // fall through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Overridable exit point shared by the up arrow and the back key.
     */
    protected void myFinish() {
        finish();
    }

    /**
     * 隐藏输入法的方法
     */
    protected void onTriggerHideKeyBoard() {
        // The cast to Activity holds because onCreate sets mContext to this activity.
        KeyBoardUtils.hide((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE), (Activity) mContext);
    }

    //屏幕的点击事件监听
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed, so tapping blank space
        // hides the keyboard while taps on views do not.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTriggerHideKeyBoard();
                break;
        }
        return super.onTouchEvent(event);
    }
//***********************************生命周期***********************************//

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
            // Drops all pending messages and callbacks so none is handled after the activity is
            // gone.
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
