/*
 * Base activity for the broadcast body-fat scale screens: it builds the shared title bar and
 * three-tab bottom bar, colors them from a stored theme index, and hands screen-specific work to
 * abstract hooks that subclasses implement. onCreate reads the device id, registers a theme-change
 * receiver, picks the theme color, inflates the layout and runs init, which finds the title and
 * bottom views before calling initView, initData and initListener. Tab clicks repaint the bar and
 * call the matching bottom...Click hook, and other clicks go to onClick(int). It also drives the
 * location-permission flow, uploads unsynced records on stop, and releases Bluetooth, the receiver
 * and handler messages on destroy.
 */
package zalvotia.net.modulebroadcastscale.Activity;

import cn.net.zalvotia.modulebodyfatscale.Bean.AddHistoryBean;
import cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageThemeBroadcast;
import zalvotia.net.modulebroadcastscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.HttpUtil;
import zalvotia.net.modulebroadcastscale.Util.SPBroadCastBodyFat;
import cn.net.zalvotia.modulebodyfatscale.View.AnimationTextView;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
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

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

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

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BodyFatBleAppBaseActivity extends BleBaseActivity
        implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    /**
     * Holds the runtime class name, so each subclass gets its own tag.
     */
    protected String TAG = this.getClass().getName();
    protected Context mContext;
    /**
     * Messages posted here reach uiHandlerMessage of this activity; MyHandle only keeps a weak
     * reference to it.
     */
    protected Handler mHandler = new MyHandle(this);

    protected FrameLayout title_fl;
    protected ImageView title_back;//返回按钮
    protected AnimationTextView mTvTopTitle;// 标题
    protected ImageView title_right;//第二个标题按钮

    //底部选项栏
    protected LinearLayout tab_bottom_measure_ll;
    protected LinearLayout tab_bottom_history_ll;
    protected LinearLayout tab_bottom_personal_ll;
    private ImageView tab_bottom_history_iv;
    private ImageView tab_bottom_measure_iv;
    private ImageView tab_bottom_personal_iv;
    private TextView tab_bottom_history_tv;
    private TextView tab_bottom_measure_tv;
    private TextView tab_bottom_personal_tv;


    //权限申请
    private String[] LOCATION_PERMISSION = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private final int PERMISSION = 101;
    protected final int LOCATION_SERVER = 102;
    private HintDataDialog mHintDataDialog = null;
    /**
     * Default address used until a subclass sets a real one.
     */
    public String mac = "00:00:00:00:00";
    protected boolean IsNeedScan = true;
    /**
     * Filled in onCreate from the "device_id" intent extra, 0 when it is absent, and copied into
     * SPBroadCastBodyFat.
     */
    protected long deviceid;
    /**
     * Color picked from mycolor by the stored theme index; used to tint the selected tab and, in
     * chagnethem, the title bar.
     */
    protected int Theme_color;
    protected int[] mycolor;
    private long mTimeOut = 30 * 1000;
    private ChageThemeBroadcast chageThemeBroadcast;
    /**
     * Index of the selected bottom tab: 0 measure, 1 history, 2 personal; starts at 0 to match the
     * measure tab that onCreate tints.
     */
    private int whoselect = 0;


    @Override
    protected void attachBaseContext(Context newBase) {
        // The language-adjusted context is wrapped with the no-action-bar theme before it becomes
        // this activity's base context.
        Context context = LanguageUtils.setDefaultLanguage(newBase, 1);
        final Configuration configuration = new Configuration();
        super.attachBaseContext(new ContextThemeWrapper(context, R.style.Base_Theme_NoActionBar) {
            @Override
            public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                if (overrideConfiguration != null) {
                    // Any override configuration handed in is overwritten with the values of the
                    // blank Configuration created above, and only then passed to the superclass.
                    overrideConfiguration.setTo(configuration);
                }
                super.applyOverrideConfiguration(overrideConfiguration);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The three tab branches share one pattern: reset all icons, tint the chosen one, grey the
        // other two labels, call the subclass hook, then record the new index.
        if (v.getId() == R.id.tab_bottom_measure_ll) {//测量
            if (whoselect == 0) {//不能重复点击
                return;
            }
            initBottom();
            tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_measure, Theme_color));
            tab_bottom_measure_tv.setTextColor(Theme_color);
            tab_bottom_history_tv.setTextColor(getResources().getColor(R.color.font_2));
            tab_bottom_personal_tv.setTextColor(getResources().getColor(R.color.font_2));
            bottomMeasureClick();
            whoselect = 0;
        } else if (v.getId() == R.id.tab_bottom_history_ll) {//历史记录
            if (whoselect == 1) {//不能重复点击
                return;
            }
            initBottom();
            tab_bottom_history_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_history, Theme_color));
            tab_bottom_history_tv.setTextColor(Theme_color);
            tab_bottom_measure_tv.setTextColor(getResources().getColor(R.color.font_2));
            tab_bottom_personal_tv.setTextColor(getResources().getColor(R.color.font_2));
            bottomHistoryClick();
            whoselect = 1;
        } else if (v.getId() == R.id.tab_bottom_personal_ll) {//个人中心
            if (whoselect == 2) {//不能重复点击
                return;
            }
            initBottom();
            tab_bottom_personal_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_personal_center, Theme_color));
            tab_bottom_personal_tv.setTextColor(Theme_color);
            tab_bottom_measure_tv.setTextColor(getResources().getColor(R.color.font_2));
            tab_bottom_history_tv.setTextColor(getResources().getColor(R.color.font_2));
            bottomPersonalClick();
            whoselect = 2;
        } else {
            // Ids other than the three tabs, such as the title back, title text and right icon
            // registered in findTopView, go to the subclass handler.
            onClick(v.getId());
        }
    }

    /**
     * Puts back the untinted icons on all three tabs so only the one tinted afterwards shows the
     * theme color.
     */
    private void initBottom() {//初始化图标
        tab_bottom_personal_iv.setImageResource(R.mipmap.bodyfat_scale_personal_center);
        tab_bottom_history_iv.setImageResource(R.mipmap.bodyfat_scale_history);
        tab_bottom_measure_iv.setImageResource(R.mipmap.bodyfat_scale_measure);
    }

    /**
     * Starts the given activity class with an Intent that carries no extras.
     */
    public void startActivity(Class mClass) {
        Intent intent = new Intent(this, mClass);
        startActivity(intent);
    }

    public void startActivityforreslut(Class mClass, int requestCode) {
        Intent intent = new Intent(this, mClass);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Carries one int extra under key; the result arrives in onActivityResult with requestCode.
     */
    public void startActivityforreslut(Class mClass, int requestCode, String key, int intdata) {
        Intent intent = new Intent(this, mClass);
        intent.putExtra(key, intdata);
        startActivityForResult(intent, requestCode);
    }

    public void startActivityforreslut(Class mClass, int requestCode, String key, String stringdata) {
        Intent intent = new Intent(this, mClass);
        intent.putExtra(key, stringdata);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Default returns null; onCreate uses it only when getLayoutId returns 0.
     */
    protected View getLayoutView() {
        return null;
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void bottomMeasureClick();

    protected abstract void bottomHistoryClick();

    protected abstract void bottomPersonalClick();

    protected abstract void onClick(int id);

    protected abstract void uiHandlerMessage(Message msg);

    protected abstract void initfragment();

    /**
     * Hook called after setContentView and before init, with the bundle onCreate received, so
     * subclasses can restore saved state before their views are set up.
     */
    protected void SaveActivityData(Bundle savedInstanceState) {

    }

    protected void initWindows() {
        // Locks the screen to portrait; from API 23 the status bar also uses dark icons for a
        // light background.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceid = getIntent().getLongExtra("device_id", 0);//获取设备id
        registerBroadcast();//注册广播
        SPBroadCastBodyFat.getInstance().setDeviceId(deviceid);//存储deviceid
        mycolor = getResources().getIntArray(R.array.broad_body_fat_theme_color);//获取颜色对应的数值
        // The stored theme index must be a valid position in the theme color array, or this lookup
        // throws.
        Theme_color = mycolor[SPBroadCastBodyFat.getInstance().getThemeColor()];//获取对应主题的颜色
        // A layout id wins over getLayoutView; if neither is given, no content view is set and
        // init is not run.
        if (getLayoutId() != 0) {
            initWindows();
            setContentView(getLayoutId());
            SaveActivityData(savedInstanceState);
            mContext = this;
            init();
        } else if (getLayoutView() != null) {
            initWindows();
            setContentView(getLayoutView());
            SaveActivityData(savedInstanceState);
            mContext = this;
            init();
        }
        // Needs the bottom-bar views found by init, so the layout must contain them; this matches
        // whoselect starting at 0.
        tab_bottom_measure_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_measure, Theme_color));
        tab_bottom_measure_tv.setTextColor(Theme_color);
        // Runs last, after the views, data and listeners are set up.
        initfragment();
    }

    /**
     * 初始化
     */
    protected final void init() {
        // Title and bottom views are looked up before the subclass hooks so initView and later
        // steps can use them; data is loaded before listeners are attached.
        findTopView();
        findBottomView();
        initView();
        initData();
        initListener();
    }


    protected void findTopView() {
        title_back = (ImageView) findViewById(R.id.title_back);
        mTvTopTitle = (AnimationTextView) findViewById(R.id.title_tv);
        title_right = (ImageView) findViewById(R.id.title_right);
        title_fl = (FrameLayout) findViewById(R.id.title_fl);

        // The right icon starts visible, and all three title views route their clicks through
        // onClick(View).
        title_right.setVisibility(View.VISIBLE);
        title_back.setOnClickListener(this);
        mTvTopTitle.setOnClickListener(this);
        title_right.setOnClickListener(this);
    }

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

        // Only the tab containers get listeners; the icon and label views inside them are just
        // recolored in onClick.
        tab_bottom_measure_ll.setOnClickListener(this);
        tab_bottom_personal_ll.setOnClickListener(this);
        tab_bottom_history_ll.setOnClickListener(this);
    }

    /**
     * 初始化6.0以上权限，
     */
    protected void initPermissions() {
        // Without fine location a request is made and its outcome comes back through
        // onRequestPermissionsResult; after a grant onPermissionsGranted calls this method again,
        // now reaching the location-service check.
        if (!EasyPermissions.hasPermissions(mContext, LOCATION_PERMISSION)) {
            EasyPermissions.requestPermissions(this,
                    mContext.getString(R.string.open_local_permission), PERMISSION, LOCATION_PERMISSION);
        } else {//有权限，看有没有开启定位
            if (!AppStart.isLocServiceEnable(mContext)) { //没有开启
                // Location is granted but the location service is off: confirming opens the system
                // location settings for result LOCATION_SERVER, while cancelling does nothing.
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
            } else {  //开启
                // Reached only with the permission granted and the location service on.
                onPermissionsOk();
            }
        }
    }

    /**
     * 有权限，并且定位开启
     */
    protected void onPermissionsOk() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Rechecking instead of calling onPermissionsOk directly makes the location-service check
        // run as well.
        initPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the request code used by initPermissions is handled; denials under other codes are
        // ignored.
        switch (requestCode) {
            case PERMISSION:
                // If the system will still show a rationale, a toast says why it is needed.
                // Otherwise the user is sent to the app settings, because a new request would not
                // show a prompt.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * 跳转到手机定位设置界面
     */
    protected void startLocationActivity() {
        AppStart.startLocationActivity(this, LOCATION_SERVER);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onPermissionsOk is called whenever the location settings screen returns, whatever
        // resultCode it gives and whether or not the service was turned on.
        if (requestCode == LOCATION_SERVER) {
            onPermissionsOk();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press goes to myFinish; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            myFinish();
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * 退出Activity的方法。
     * 可根据具体情况覆写它处理退出逻辑。
     */
    protected void myFinish() {
        finish();
    }

    /**
     * 手动关闭键盘
     */
    protected void onTriggerHideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Casts mContext to Activity; mContext is this activity once onCreate has set it.
        KeyBoardUtils.hide(imm, (Activity) mContext);
    }

    /**
     * 点击屏幕任意一处键盘消失
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view reach the activity, so the keyboard hides on
        // taps on empty areas.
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

    @Override
    protected void onStop() {
        super.onStop();
        // The upload runs on a new thread so the database query does not block onStop; a new
        // thread is started on every stop.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads records for the device id stored in onCreate; a null or empty list means
                // nothing is uploaded.
                List<BodyFatRecord> mBodyFats = DBHelper.getBodyFat().getAllDataNeedUpDate(SPBroadCastBodyFat.getInstance().getDeviceeId(), -1L);
                if (mBodyFats != null && mBodyFats.size() > 0) {
                    for (BodyFatRecord bodyFat : mBodyFats) {
                        // Each record is posted separately with the saved login token, so one
                        // failed upload does not stop the rest.
                        HttpUtil.getHttpUtil().addHistoryRecord(bodyFat, SP.getInstance().getToken(), new HttpUtil.ResultCallback<AddHistoryBean>() {
                            @Override
                            public void onSuccess(AddHistoryBean addHistoryBean) {
                                // On success the returned data is written back to the local record
                                // and saved for the sub-user it belongs to; a reply without data,
                                // and any failure, leaves the record unchanged.
                                if (addHistoryBean.getData() != null) {//更新此dataId
                                    DBHelper.getBodyFat().updateBabyDataId(addHistoryBean.getData());
                                    UserDataHelper.getInstance().saveUserBodyFat(addHistoryBean.getData(),
                                            DBHelper.getInstance().findUserId(addHistoryBean.getData().getSubUserId().longValue()));
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 解除所有服务
     */
    @Override
    public void unbindServices() {
        // Disconnects all devices and clears the field, so a second call does nothing.
        if (mBluetoothService != null) {
            mBluetoothService.disconnectAll();
            mBluetoothService = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup stops scanning, disconnects Bluetooth, unregisters the theme receiver registered
        // in onCreate and drops pending handler messages so uiHandlerMessage is not called after
        // destroy.
        stopScanBle();
        unbindServices();
        unregisterBroadcast();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Keeps only a weak reference, so a queued message does not keep a destroyed activity in
     * memory.
     */
    private static class MyHandle extends Handler {
        private WeakReference<BodyFatBleAppBaseActivity> mActivity;

        MyHandle(BodyFatBleAppBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages arriving after the activity has been garbage collected are dropped.
            if (mActivity.get() == null) {
                return;
            }
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    /**
     * color fills the title bar and the status bar; typeface is used as the tint for the back
     * icon, and 0 leaves that icon unchanged.
     */
    public void setTitle(CharSequence title, int color, int titletextColor, int typeface) {
        this.mTvTopTitle.setText(title);
        this.mTvTopTitle.setTextColor(titletextColor);
        this.title_fl.setBackgroundColor(color);
        if (typeface != 0) {
            title_back.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.back, typeface));
        }
        changstatusBar(color);
    }

    /**
     * true shows both title icons and sets the right icon's image; false hides both, including the
     * back icon.
     */
    public void showrighticon(boolean isshow, int resrouid) {
        if (isshow) {
            title_right.setVisibility(View.VISIBLE);
            title_back.setVisibility(View.VISIBLE);
            title_right.setImageResource(resrouid);
            return;
        } else {//不显示
            title_back.setVisibility(View.GONE);
            title_right.setVisibility(View.GONE);
        }
    }

    /**
     * Changes only the back icon and leaves the right icon as it is.
     */
    public void showlighticon(boolean isshow) {
        if (isshow) {
            title_back.setVisibility(View.VISIBLE);
        } else {//不显示
            title_back.setVisibility(View.GONE);
        }
    }

    /**
     * 切换主题
     */
    protected void chagnethem() {
        // Rereads the theme index saved in SPBroadCastBodyFat when the theme-change broadcast
        // arrives.
        Theme_color = mycolor[SPBroadCastBodyFat.getInstance().getThemeColor()];
        // Clears the title text and paints the bar in the new theme color with white text and a
        // white back icon, then hides both title icons.
        setTitle("", Theme_color, getResources().getColor(R.color.white), getResources().getColor(R.color.white));
        showrighticon(false, 0);
        // Only the personal tab is retinted; the measure and history tabs keep their current
        // colors.
        tab_bottom_personal_iv.setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, R.mipmap.bodyfat_scale_personal_center, Theme_color));
        tab_bottom_personal_tv.setTextColor(Theme_color);
    }


    /**
     * 注册广播
     */
    private void registerBroadcast() {
        // The receiver is created once and reused; its callback applies the new theme through
        // chagnethem.
        if (chageThemeBroadcast == null) {
            chageThemeBroadcast = new ChageThemeBroadcast(new ChageThemeBroadcast.ChageThemeCallback() {
                @Override
                public void tochageTheme() {
                    chagnethem();
                }
            });
        }
        IntentFilter bodyFatBroadcastFilter = new IntentFilter();
        bodyFatBroadcastFilter.addAction("cn.net.zalvotia.modulebodyfatscale.Broadcast.ChageTheme");
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app's own package reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            // From Android 14 a receiver of the app's own broadcast must say it is not exported.
            registerReceiver(chageThemeBroadcast, bodyFatBroadcastFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chageThemeBroadcast, bodyFatBroadcastFilter);
        }
    }


    /**
     * 反注册广播
     */
    private void unregisterBroadcast() {
        // Must be paired with the registration in onCreate, because unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(chageThemeBroadcast);
    }

    public void changstatusBar(int color) {
        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Color.argb(255, 0, 0, 0) gives the opaque-black constant 0xFF000000; adding it to a
            // color with zero alpha such as 0x00123456 yields the opaque 0xFF123456 used for the
            // status bar.
            int mcolor = 255;
            int Alpha = Color.argb(mcolor, 0, 0, 0);
            int settingColor = Alpha + color;
            window.setStatusBarColor(settingColor);
        }
    }


    private void setRefreshThirdShard() {
        if (SPBroadCastBodyFat.getInstance().IsOpenFitBit()) {//需要去刷新
            String str = SPBroadCastBodyFat.getInstance().getString("bitfittoken");
            FitbitToken fiBitToken = JsonHelper.transToObject(str, FitbitToken.class);
            if (fiBitToken == null) {
                return;
            }
            FitbitUtils.getInstance();
            FitbitUtils.refreshToken(fiBitToken.getRefresh_token(), new PlatformActionListener<FitbitToken>() {
                @Override
                public void onComplete(FitbitToken fitbitToken) {
                    SPBroadCastBodyFat.getInstance().saveIsOpenFitBit(true);
                    SPBroadCastBodyFat.getInstance().saveString("bitfittoken", fitbitToken.toString());
                }

                @Override
                public void onError(int errorCode) {
                    SPBroadCastBodyFat.getInstance().saveIsOpenFitBit(false);
                }

                @Override
                public void onCancel(int i) {
                    SPBroadCastBodyFat.getInstance().saveIsOpenFitBit(false);
                }
            });
        }
    }


}
