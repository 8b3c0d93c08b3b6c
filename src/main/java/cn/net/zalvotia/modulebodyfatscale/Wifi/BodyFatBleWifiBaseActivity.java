/*
 * Base screen for the body fat scale's Bluetooth and Wi-Fi pages. It applies the stored language
 * and theme color, sets up a portrait window, then fills in a shared title bar and runs the
 * subclass hooks in a fixed order. It also guards the start of a Bluetooth scan: the scan runs
 * only once location permission is granted and the location service is on, and each step can be
 * re-entered through the system callbacks. Handler messages are sent to the subclass through a
 * weak reference, a touch anywhere hides the keyboard, and destroying the screen stops scanning
 * and drops queued messages.
 */
package cn.net.zalvotia.modulebodyfatscale.Wifi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.net.zalvotia.modulebodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

import com.normevik.mbluetoothlib.BleBaseActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.ChangeIconColorUtil;
import com.normevik.modulebase.utils.KeyBoardUtils;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BodyFatBleWifiBaseActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    protected Context mContext;
    protected long deviceid;
    /**
     * Uses the runtime subclass name, so each concrete screen logs under its own class.
     */
    protected String TAG = getClass().getName();
    protected ImageView title_back;
    protected TextView mTvTopTitle;
    protected ImageView title_right;
    protected FrameLayout title_fl;
    /**
     * Built while fields are initialised, so it is ready before onCreate runs; it passes each
     * message to uiHandlerMessage.
     */
    protected Handler mHandler = new MyHandler(this);
    protected int[] mycolor;
    protected int Theme_color;
    protected abstract int getLayoutId();
    /**
     * Consulted only when getLayoutId returns 0.
     */
    protected View getLayoutView() {
        return null;
    }

    protected abstract void initData();


    protected abstract void initView() ;

    /**
     * Receives the id of every clicked view registered with this listener, except title_back.
     */
    protected abstract void onClick(int id);


    /**
     * Called only while the activity object is still reachable from the handler's weak reference.
     */
    protected abstract void uiHandlerMessage(Message msg);

    protected abstract void initListener();

    protected abstract void initfragment();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here, before any resources are loaded, makes every later
        // string lookup use the stored language.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }



    /**
     * Hook that runs after the content view is set and before init, with the saved state bundle;
     * the default does nothing.
     */
    protected void SaveActivityData(Bundle savedInstanceState){
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mycolor = this.getResources().getIntArray(R.array.theme_color);
        // The stored theme index must lie within the theme_color array, or this lookup throws.
        Theme_color = mycolor[SPbodyfat.getInstance().getThemeColor()];
        // If getLayoutId is 0 and getLayoutView is null, no view is set, init never runs and
        // mContext stays null, yet initfragment is still called.
        if (getLayoutId() != 0) {
            initWindows();
            setContentView(getLayoutId());
            SaveActivityData(savedInstanceState);
            // mContext is assigned before init, so the hooks and the permission flow can use it.
            this.mContext = this;
            init();
        } else if (getLayoutView() != null) {
            initWindows();
            setContentView(getLayoutView());
            SaveActivityData(savedInstanceState);
            this.mContext = this;
            init();
        }
        initfragment();
    }

    /**
     * findTopView must come first so the title fields are set before initView uses them.
     */
    protected final void init() {
        findTopView();
        initView();
        initData();
        initListener();
    }



    /**
     * Every layout must contain all four ids; a missing title_right, title_back or title_tv leaves
     * a null field and the next calls throw.
     */
    protected void findTopView() {
        title_back = (ImageView) BodyFatBleWifiBaseActivity.this.findViewById(R.id.title_back);
        mTvTopTitle = (TextView) BodyFatBleWifiBaseActivity.this.findViewById(R.id.title_tv);
        title_right = (ImageView) BodyFatBleWifiBaseActivity.this.findViewById(R.id.title_right);
        title_fl = (FrameLayout) BodyFatBleWifiBaseActivity.this.findViewById(R.id.title_fl);
        title_right.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        mTvTopTitle.setOnClickListener(this);
        title_right.setOnClickListener(this);

    }
    @Override
    public void onClick(View view) {

        // Back closes the screen; clicks on the title text and right icon go to onClick(int).
        if (view.getId() == R.id.title_back) {
            this.finish();

        } else {
            onClick(view.getId());
        }
    }

    public void startActivity(Class mClass) {
        Intent intent = new Intent(this, mClass);
        startActivity(intent);
    }

    /**
     * 初始化窗口
     */
    protected void initWindows() {
        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //白底黑字(状态栏 变成白色模式)
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, the light status bar flag draws dark status icons on a light
            // bar.
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    /**
     * A static class holding only a weak reference keeps queued messages from holding a destroyed
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BodyFatBleWifiBaseActivity> mActivity;

        MyHandler(BodyFatBleWifiBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the activity has been collected are dropped.
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    /**
     * Request the Permissions
     **/
    private String[] LOCATION_PERMISSION = {Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Request code for the runtime permission dialog, matched in onPermissionsDenied;
     * LOCATION_SERVER matches the settings screen result in onActivityResult.
     */
    private final int PERMISSION = 101;
    protected final int LOCATION_SERVER = 102;
    private HintDataDialog mHintDataDialog = null;

    /**
     * Three possible outcomes: request the permission, ask the user to turn on the location
     * service, or start the scan. Results come back through onPermissionsGranted and
     * onActivityResult, and both lead back into this flow. Cancelling the dialog does nothing, so
     * no scan starts.
     */
    protected void initPermissions() {
        if (!EasyPermissions.hasPermissions(this.mContext, LOCATION_PERMISSION)) {
            // Ask for one permission
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
        } else {
            if (!AppStart.isLocServiceEnable(this.mContext)) {
                //提示打开位置服务
                mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_location), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvSucceedListener(View view) {
                        // Opens the location settings screen; returning from it reaches
                        // onActivityResult with LOCATION_SERVER.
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
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Re-entering the check after a grant makes the location service test run before scanning.
        initPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        switch (requestCode) {
            case PERMISSION:
                // A true rationale means the user denied the permission without blocking future
                // prompts, so a toast says why it is needed. Otherwise only the app settings screen can
                // grant it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(BodyFatBleWifiBaseActivity.this, LOCATION_PERMISSION[0])) {
                    Toast.makeText(this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else {
                    // Offers the app settings screen as the remaining way to grant the permission.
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
            default:
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions reads the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    protected void startLocationActivity() {
        AppStart.startLocationActivity(this, LOCATION_SERVER);
    }

    /**
     * 权限通过 执行之后操作
     */
    protected void onPermissionsOk() {
        //有权限，开始扫描
        startScanBle(mTimeOut);
    }

    /**
     * Passed unchanged to startScanBle each time onPermissionsOk runs.
     */
    private long mTimeOut = 30000;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // resultCode is not checked, so the scan starts on return even if the user left the
            // location service off.
            case LOCATION_SERVER:
                //手机当前的位置服务开关设置
                onPermissionsOk();
                break;
            default:
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not repeats while the key is held; it goes to
        // myFinish so subclasses can change closing, and returning true stops the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void myFinish() {
        finish();
    }

    /**
     * Casts mContext, so it relies on onCreate having set it to this activity.
     */
    protected void onTriggerHideKeyBoard() {
        //隐藏键盘
        InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏键盘
        KeyBoardUtils.hide(m, (Activity) mContext);
    }

    /**
     * 处理屏幕 触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity.onTouchEvent only sees touches that no view consumed; acting on ACTION_DOWN
        // hides the keyboard once per gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            //隐藏键盘
            onTriggerHideKeyBoard();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The scan is stopped here because scans can be started from several callbacks; passing a
        // null token to removeCallbacksAndMessages removes every pending message and runnable.
        stopScanBle();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void unbindServices() {
    }

    /**
     * 设置标题栏的背景颜色
     */
    public void setTitle(CharSequence charSequence, int color, @ColorInt int titletextcolor, int backicon) {
        // The same color goes to the title bar background and the status bar; a backicon of 0
        // keeps the current back image, otherwise the back icon is tinted with that value.
        mTvTopTitle.setText(charSequence);
        mTvTopTitle.setTextColor(titletextcolor);
        title_fl.setBackgroundColor(color);
        if (backicon != 0){
            title_back.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.back, backicon));
        }
        changstatusBar(color);
    }
    /**
     * Same as the overload above, and also sets the title text size.
     */
    public void setTitle(CharSequence charSequence, int color, @ColorInt int titletextcolor, int backicon, int titleSize) {
        mTvTopTitle.setText(charSequence);
        mTvTopTitle.setTextColor(titletextcolor);
        mTvTopTitle.setTextSize(titleSize);
        title_fl.setBackgroundColor(color);
        if (backicon != 0){
            title_back.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.back, backicon));
        }
        changstatusBar(color);
    }

    public void changstatusBar(int color){
            Window window = this.getWindow();
            //取消状态栏透明
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设置为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            if (Build.VERSION.SDK_INT >= 21) {
                // This is integer addition, not a blend. Color.argb(221,0,0,0) is 0xDD000000. A
                // color with alpha 0, such as 0x00336699, gives 0xDD336699. An opaque 0xFF336699
                // overflows the top byte to 0xDC336699.
                window.setStatusBarColor(Color.argb(221, 0,0,0)+color);
            }
    }

    @Override
    public void finish() {
        super.finish();
    }


}
