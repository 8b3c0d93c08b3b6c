/*
 * Base activity for the body-fat-scale screens, built on a Bluetooth base activity. onCreate reads
 * the device id from the intent, stores it, picks the theme color and sets the layout. init then
 * runs the view lookups and the subclass hooks in a fixed order, and initfragment runs last. Taps
 * on the three bottom tabs track the selected tab in whoselect, recolor the tabs and call one
 * abstract hook per tab. The location-permission flow ends in onPermissionsOk, which starts a
 * Bluetooth scan. onStop uploads unsynced records in the background, and a theme broadcast
 * triggers chagnethem.
 */
package cn.net.zalvotia.modulebodyfatscale.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.net.zalvotia.modulebodyfatscale.Bean.AddHistoryBean;
import cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageThemeBroadcast;
import cn.net.zalvotia.modulebodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.HttpUtil;
import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;
import cn.net.zalvotia.modulebodyfatscale.View.AnimationTextView;

import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.utils.JsonHelper;
import com.normevik.mbluetoothlib.BleBaseActivity;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.ChangeIconColorUtil;
import com.normevik.modulebase.utils.KeyBoardUtils;
import com.normevik.modulebase.utils.LanguageUtils;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.UserDataHelper;
import com.normevik.modulethird.fitbit.FitbitToken;
import com.normevik.modulethird.fitbit.FitbitUtils;
import com.normevik.modulethird.listener.PlatformActionListener;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BodyFatBleAppBaseActivity extends BleBaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    protected ImageView title_back;
    protected ImageView title_right;
    private ChageThemeBroadcast chageThemeBroadcast;
    protected FrameLayout title_fl;
    /**
     * Uses the runtime class name, so each subclass gets its own tag.
     */
    protected String TAG = getClass().getName();
    /**
     * Created during construction on the main thread, so it uses the main looper; messages are
     * passed to uiHandlerMessage of the subclass.
     */
    protected Handler mHandler = new MyHandler(this);
    protected Context mContext;
    /**
     * One element only; onPermissionsDenied reads index 0 when it checks for a rationale.
     */
    private String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Palette loaded in onCreate; Theme_color and chagnethem index into it with the stored theme
     * index.
     */
    protected int[] mycolor;
    protected int Theme_color;
    /**
     * Request code for the permission prompt; onPermissionsDenied reacts only to this code.
     */
    private final int PERMISSION = 101;
    /**
     * Request code for the location settings screen; onActivityResult matches it to resume
     * scanning.
     */
    protected final int LOCATION_SERVER = 102;
    /**
     * Replaced each time a hint dialog is built, so it holds only the latest dialog.
     */
    private HintDataDialog mHintDataDialog = null;
    protected AnimationTextView mTvTopTitle;
    protected LinearLayout tab_bottom_measure_ll;
    protected LinearLayout tab_bottom_personal_ll;
    protected LinearLayout tab_bottom_history_ll;
    private TextView tab_bottom_history_tv;
    private TextView tab_bottom_personal_tv;
    private TextView tab_bottom_measure_tv;
    private ImageView tab_bottom_history_iv;
    private ImageView tab_bottom_personal_iv;
    private ImageView tab_bottom_measure_iv;

    public String mac = "00:00:00:00:00";
    protected boolean IsNeedScan = true;
    /**
     * Starts at 0, so a first tap on the measure tab does nothing, because that tab already counts
     * as selected.
     */
    private int whoselect = 0;  //0体脂仪 1历史 2个人

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored language id, so resources resolve in that
        // language before onCreate runs.
        super.attachBaseContext(LanguageUtils.setDefaultLanguage(newBase, SP.getInstance().getLanguageId()));
    }

    /**
     * A nonzero id takes priority; return 0 to have onCreate use getLayoutView instead.
     */
    protected abstract int getLayoutId();

    /**
     * 设置view
     *
     * @return view
     */
    protected View getLayoutView() {
        // If getLayoutId returns 0 and this returns null, no content is set and init never runs,
        // but initfragment is still called.
        return null;
    }

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化监听
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 保存页面数据
     *
     * @param savedInstanceState
     */
    protected void SaveActivityData(Bundle savedInstanceState) {

    }

    /**
     * Receives the ids of clicks on views other than the three tab containers, such as the title
     * back, title text and right icon.
     */
    protected abstract void onClick(int resId);

    /**
     * Called at the end of onCreate, after init and the first tab tint.
     */
    protected abstract void initfragment();

    /**
     * Called only when the measure tab was not already selected; whoselect still holds the
     * previous tab during the call.
     */
    protected abstract void bottomMeasureClick();

    protected abstract void bottomHistoryClick();

    protected abstract void bottomPersonalClick();

    /**
     * Filled from the "device_id" extra in onCreate; the upload in onStop reads the copy saved in
     * SPbodyfat.
     */
    protected long deviceid = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any layout is set, so the theme receiver is active even when no
        // content view is created.
        registerBroadcast();
        Intent intent = getIntent();
        // A missing extra gives 0, and that 0 is saved as the device id like any other value.
        deviceid = intent.getLongExtra("device_id", 0);
        SPbodyfat.getInstance().setDeviceId(deviceid);
        mycolor = getResources().getIntArray(R.array.theme_color);
        // The stored theme index must lie within the theme_color array, or this lookup throws.
        Theme_color = mycolor[SPbodyfat.getInstance().getThemeColor()];
        if (getLayoutId() != 0) {
            // Window flags are applied before the content view is set.
            initWindows();
            setContentView(getLayoutId());
            // Receives null on a first launch; mContext is still null while this runs, because it
            // is assigned on the next line.
            SaveActivityData(savedInstanceState);
            // Set before init, so initView, initData and initListener can use mContext.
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

        // Tints the measure tab because whoselect starts at 0; layouts without a bottom bar leave
        // the icon null and skip this.
        if (tab_bottom_measure_iv != null) {
            tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_measure, Theme_color));
            tab_bottom_measure_tv.setTextColor(Theme_color);
        }
        initfragment();
    }


    /**
     * Final so the order stays fixed: views are looked up before initView, and data is loaded
     * before listeners are attached.
     */
    protected final void init() {
        findTopView();
        findBottomView();
        initView();
        initData();
        initListener();
    }

    /**
     * Expects all four title views in the layout; the right icon is made visible by default, and
     * the three clickable ones report to onClick(View).
     */
    protected void findTopView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        mTvTopTitle = (AnimationTextView) findViewById(R.id.title_tv);
        title_right = (ImageView) findViewById(R.id.title_right);
        title_fl = (FrameLayout) findViewById(R.id.title_fl);
        title_right.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        mTvTopTitle.setOnClickListener(this);
        title_right.setOnClickListener(this);

    }

    /**
     * Only the measure container is null-checked; if it exists, the other two containers are
     * assumed to exist as well.
     */
    protected void findBottomView() {
        tab_bottom_history_ll = (LinearLayout) findViewById(R.id.tab_bottom_history_ll);
        tab_bottom_personal_ll = (LinearLayout) findViewById(R.id.tab_bottom_personal_ll);
        tab_bottom_measure_ll = (LinearLayout) findViewById(R.id.tab_bottom_measure_ll);
        tab_bottom_history_iv = (ImageView) findViewById(R.id.tab_bottom_history_iv);
        tab_bottom_measure_iv = (ImageView) findViewById(R.id.tab_bottom_measure_iv);
        tab_bottom_personal_iv = (ImageView) findViewById(R.id.tab_bottom_personal_iv);
        tab_bottom_history_tv = (TextView) findViewById(R.id.tab_bottom_history_tv);
        tab_bottom_measure_tv = (TextView) findViewById(R.id.tab_bottom_measure_tv);
        tab_bottom_personal_tv = (TextView) findViewById(R.id.tab_bottom_personal_tv);
        if (tab_bottom_measure_ll != null) {
            tab_bottom_measure_ll.setOnClickListener(this);
            tab_bottom_personal_ll.setOnClickListener(this);
            tab_bottom_history_ll.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tab_bottom_measure_ll) {
            if (whoselect != 0) {
                initBottom();
                tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_measure, Theme_color));
                tab_bottom_measure_tv.setTextColor(Theme_color);
                tab_bottom_history_tv.setTextColor(getResources().getColor(R.color.font_2));
                tab_bottom_personal_tv.setTextColor(getResources().getColor(R.color.font_2));
                bottomMeasureClick();
                whoselect = 0;
            }
        } else if (v.getId() == R.id.tab_bottom_history_ll) {
            if (whoselect != 1) {
                initBottom();
                tab_bottom_history_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_history, Theme_color));
                tab_bottom_history_tv.setTextColor(Theme_color);
                tab_bottom_measure_tv.setTextColor(getResources().getColor(R.color.font_2));
                tab_bottom_personal_tv.setTextColor(getResources().getColor(R.color.font_2));
                bottomHistoryClick();
                whoselect = 1;
            }
        } else if (v.getId() == R.id.tab_bottom_personal_ll) {
            if (whoselect != 2) {
                initBottom();
                tab_bottom_personal_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_personal_center, Theme_color));
                tab_bottom_personal_tv.setTextColor(Theme_color);
                tab_bottom_measure_tv.setTextColor(getResources().getColor(R.color.font_2));
                tab_bottom_history_tv.setTextColor(getResources().getColor(R.color.font_2));
                bottomPersonalClick();
                whoselect = 2;
            }
        } else {
            // Any other clicked view is forwarded by id to the abstract onClick(int).
            onClick(v.getId());
        }
    }

    /**
     * Restores the plain icon of every tab; the caller then sets the text colors and tints the
     * selected icon.
     */
    private void initBottom() {
        tab_bottom_personal_iv.setImageResource(R.mipmap.bodyfat_scale_personal_center);
        tab_bottom_history_iv.setImageResource(R.mipmap.bodyfat_scale_history);
        tab_bottom_measure_iv.setImageResource(R.mipmap.bodyfat_scale_measure);
    }

    public void startActivity(Class activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * The parameter named resultcode is passed as the request code of startActivityForResult.
     */
    public void startActivityforreslut(Class activity, int resultcode) {
        startActivityForResult(new Intent(this, activity), resultcode);
    }

    /**
     * Puts the int under the given key as an extra and starts the activity with requestCode.
     */
    public void startActivityforreslut(Class activity, int requestCode, String key,
                                       int resultcode) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(key, resultcode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the int variant, but the extra is a String.
     */
    public void startActivityforreslut(Class activity, int requestCode, String key,
                                       String resultcode) {
        Intent intent = new Intent(this, activity);
        intent.putExtra(key, resultcode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 初始化屏幕
     */
    protected void initWindows() {
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and later this sets the light status bar flag, which gives dark status bar
            // icons; it replaces the whole system UI visibility value.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 权限检测
     */
    protected void initPermissions() {
        // Only fine location is requested. Granting it leads to onPermissionsGranted and then here
        // again. If the location service is off, a dialog offers the system location settings
        // instead.
        if (!EasyPermissions.hasPermissions(mContext, LOCATION_PERMISSION)) {
            // The grant or denial comes back through onRequestPermissionsResult, which
            // EasyPermissions turns into the callbacks below.
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
        } else {
            if (!AppStart.isLocServiceEnable(mContext)) {
                // Confirming opens the location settings through LOCATION_SERVER; cancelling does
                // nothing, so no scan starts.
                mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_location), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvSucceedListener(View v) {
                        startLocationActivity();
                    }

                    @Override
                    public void tvCancelListener(View v) {
                    }
                });
                mHintDataDialog.show();
            } else {
                // Reached only when the permission is granted and the location service is on.
                onPermissionsOk();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        initPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Denials for other request codes are ignored.
        switch (requestCode) {
            case PERMISSION:
                // While the system still allows a rationale, a toast says why it is needed.
                // Otherwise the user has blocked further prompts, so the dialog leads to the app
                // settings screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, LOCATION_PERMISSION[0])) {
                    Toast.makeText(this, mContext.getString(R.string.open_local_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title), mContext.getString(R.string.open_local_permission), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvSucceedListener(View v) {
                            // Opens the app's settings screen; coming back from it does not
                            // recheck the permission here.
                            AppStart.startUseSetActivity(mContext);
                        }

                        @Override
                        public void tvCancelListener(View v) {
                        }
                    });
                    mHintDataDialog.show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions gets the raw result here; without this forwarding, onPermissionsGranted
        // and onPermissionsDenied would never be called.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 开启GPS位置服务权限
     */
    protected void startLocationActivity() {
        // The result comes back in onActivityResult with LOCATION_SERVER.
        AppStart.startLocationActivity(this, LOCATION_SERVER);
    }

    /**
     * 权限允许
     */
    protected void onPermissionsOk() {
        // Starts the scan with mTimeOut, which is 30000.
        startScanBle(mTimeOut);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCATION_SERVER:
                // Runs whatever the result code is, without rechecking whether the location
                // service is now on.
                onPermissionsOk();
                break;

        }
    }

    private long mTimeOut = 30000;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first back key event (repeat count 0) goes to myFinish and is consumed;
            // repeats of a held key go to the default handling.
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Subclasses override this to change what the back key does; by default it just finishes.
     */
    protected void myFinish() {
        finish();
    }

    /**
     * 隐藏输入法
     */
    protected void onTriggerHideKeyBoard() {
        // Casts mContext to Activity; mContext is this activity once onCreate has run.
        KeyBoardUtils.hide((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE), (Activity) mContext);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that reach the activity, meaning no child view consumed them, hide the
        // keyboard on touch-down.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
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

    /**
     * Zero means no upload is running. The thread claims it by setting 1, then adds one per
     * record, each callback subtracts one and the thread's own finally subtracts its 1. With 3
     * records it reaches 4, then 3 after the thread ends, then 0 after the third reply.
     */
    private final AtomicInteger mPendingUploads = new AtomicInteger(0);

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on a plain background thread because the database read must not block the main
        // thread. It uploads every record for the current device that has no server id yet. Any
        // record that fails stays pending and is picked up again on the next stop. A stop while
        // earlier uploads still await their replies skips the upload.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The early return sits outside the try, so a skipped run never decrements a count
                // owned by the running one.
                if (!mPendingUploads.compareAndSet(0, 1)) {
                    return;
                }
                try {
                    //获取所有没带服务器id的数据
                    List<BodyFatRecord> listAllDataNeedUpDate = DBHelper.getBodyFat().getAllDataNeedUpDate(SPbodyfat.getInstance().getDeviceeId(), -1);
                    if (listAllDataNeedUpDate != null && listAllDataNeedUpDate.size() > 0) {
                        // The count is raised for every record before any request is sent, so an
                        // early reply cannot bring it to zero while others are still pending.
                        mPendingUploads.addAndGet(listAllDataNeedUpDate.size());
                        //需要同步数据
                        for (final BodyFatRecord bean : listAllDataNeedUpDate) {
                            HttpUtil.getHttpUtil().addHistoryRecord(bean, SP.getInstance().getToken(), new HttpUtil.ResultCallback<AddHistoryBean>() {
                                @Override
                                public void onSuccess(AddHistoryBean item) {
                                    try {
                                        if (item.getData() != null) {
                                            // Updates the local record with the returned data and
                                            // saves it for the user id looked up from the record's
                                            // sub-user. If the data is null nothing is written,
                                            // but the finally still lowers the count.
                                            DBHelper.getBodyFat().updateBabyDataId(item.getData());
                                            UserDataHelper.getInstance().saveUserBodyFat(item.getData(), DBHelper.getInstance().findUserId(bean.getSubUserId()));
                                        }
                                    } finally {
                                        mPendingUploads.decrementAndGet();
                                    }
                                }

                                @Override
                                public void onFailed() {
                                    mPendingUploads.decrementAndGet();
                                }
                            });
                        }
                    }
                } finally {
                    // Releases the thread's own claim of 1.
                    mPendingUploads.decrementAndGet();
                }
            }
        }).start();
    }

    @Override
    public void unbindServices() {
        if (null != mBluetoothService) {
            mBluetoothService.disconnectAll();
            mBluetoothService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup order after super: disconnect devices, unregister the theme receiver, stop
        // scanning, then drop every queued handler message.
        unbindServices();
        unregisterBroadcast();
        stopScanBle();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Static and weakly referenced, so queued messages do not keep a destroyed activity alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BodyFatBleAppBaseActivity> mActivity;

        MyHandler(BodyFatBleAppBaseActivity activity) {
            mActivity = new WeakReference<BodyFatBleAppBaseActivity>(activity);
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
     * UI处理
     *
     * @param msg
     */
    protected abstract void uiHandlerMessage(Message msg);

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 设置标题
     *
     * @param data       字
     * @param color      背景色
     * @param textcolor  字体颜色
     * @param IconColors 左返回图标颜色
     */
    public void setTitle(CharSequence data, int color, int textcolor, int IconColors) {
        // An IconColors value of 0 keeps the current back icon; any other value tints it. The
        // status bar follows the background color.
        mTvTopTitle.setText(data);
        mTvTopTitle.setTextColor(textcolor);

        title_fl.setBackgroundColor(color);
        if (IconColors != 0)
            title_back.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.back, IconColors));
        changstatusBar(color);
    }

    /**
     * 设置标题
     *
     * @param data       字
     * @param color      背景色
     * @param textcolor  字体颜色
     * @param IconColors 左返回图标颜色
     * @param textSize   字体大小 sp单位
     */
    public void setTitle(CharSequence data, int color, int textcolor, int IconColors, int textSize) {
        // Same as the four-argument version, plus the title text size.
        mTvTopTitle.setText(data);
        mTvTopTitle.setTextColor(textcolor);
        mTvTopTitle.setTextSize(textSize);
        title_fl.setBackgroundColor(color);
        if (IconColors != 0)
            title_back.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.back, IconColors));
        changstatusBar(color);
    }

    /**
     * 设置右侧图片是否显示
     *
     * @param isShow
     * @param res
     */
    public void showrighticon(boolean isShow, int res) {
        // Both title icons are shown or hidden together; res is applied only when showing.
        if (isShow) {
            title_right.setVisibility(View.VISIBLE);
            title_back.setVisibility(View.VISIBLE);
            title_right.setImageResource(res);
        } else {
            title_back.setVisibility(View.GONE);
            title_right.setVisibility(View.GONE);
        }

    }

    /**
     * 设置左侧图片是否显示
     *
     * @param isShow
     */
    public void showlighticon(boolean isShow) {
        // Changes only the back icon; the right icon is left as it is.
        if (isShow) {
            title_back.setVisibility(View.VISIBLE);
        } else {
            title_back.setVisibility(View.GONE);
        }
    }

    protected void chagnethem() {
        // Rereads the stored theme index. It clears the title, makes the title text and back icon
        // white on the theme color, hides both title icons and tints the personal tab; the other
        // two tabs keep their current colors.
        Theme_color = mycolor[SPbodyfat.getInstance().getThemeColor()];
        setTitle("", Theme_color, getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        showrighticon(false, 0);
        tab_bottom_personal_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_personal_center, Theme_color));
        tab_bottom_personal_tv.setTextColor(Theme_color);
    }

    private void registerBroadcast() {
        // The receiver is created once and reused; its callback calls chagnethem.
        if (chageThemeBroadcast == null) {
            chageThemeBroadcast = new ChageThemeBroadcast(new ChageThemeBroadcast.ChageThemeCallback() {
                @Override
                public void tochageTheme() {
                    chagnethem();
                }
            });

        }
        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver.
        filter.addAction("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme");
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 14 a receiver of the app's own broadcast must say it is not exported.
            registerReceiver(chageThemeBroadcast, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is registered without an export flag.
            registerReceiver(chageThemeBroadcast, filter);
        }
    }

    /**
     * 注销广播
     */
    private void unregisterBroadcast() {
        // Pairs with registerBroadcast in onCreate and is called once from onDestroy.
        unregisterReceiver(chageThemeBroadcast);
    }

    /**
     * 修改状态栏颜色
     *
     * @param colorId
     */
    public void changstatusBar(int colorId) {
        Window window = getWindow();
        // The alpha value is added to the color as an int. A color with alpha 0, 0x003366CC,
        // becomes 0xDD3366CC; an opaque 0xFF3366CC carries out of the top byte and becomes
        // 0xDC3366CC.
        int alphaColor = Color.argb(0xdd, 0x0, 0x0, 0x0);
        // setStatusBarColor takes effect only with the translucent flag cleared and system bar
        // backgrounds enabled.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(colorId + alphaColor);
        }
    }

    private void setRefreshThirdShard() {
        // Runs only while the Fitbit flag is on. It parses the token stored under "bitfittoken"
        // and returns if parsing yields null. On success it keeps the flag on and saves
        // fitbitToken.toString() under the same key; on error or cancel it turns the flag off.
        if (SPbodyfat.getInstance().IsOpenFitBit()) {

            FitbitToken fitbitToken = JsonHelper.transToObject(SPbodyfat.getInstance().getString("bitfittoken"), FitbitToken.class);
            if (null == fitbitToken) {
                return;
            }
            FitbitUtils.getInstance().refreshToken(fitbitToken.getRefresh_token(), new PlatformActionListener<FitbitToken>() {
                @Override
                public void onComplete(FitbitToken fitbitToken) {
                    SPbodyfat.getInstance().saveIsOpenFitBit(true);
                    SPbodyfat.getInstance().saveString("bitfittoken", fitbitToken.toString());
                }

                @Override
                public void onError(int errorCode) {
                    SPbodyfat.getInstance().saveIsOpenFitBit(false);
                }

                @Override
                public void onCancel(int errorCode) {
                    SPbodyfat.getInstance().saveIsOpenFitBit(false);
                }
            });
        }
    }
}
