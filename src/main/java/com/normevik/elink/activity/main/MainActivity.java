package com.normevik.elink.activity.main;

import zalvotia.net.ailipushlibrary.AliNotificaltionCallback;
import zalvotia.net.ailipushlibrary.AliPushUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.normevik.elink.AppConfig;
import com.normevik.elink.MyApplication;
import com.normevik.elink.R;
import com.normevik.elink.activity.friend.AddFriendDetailActivity;
import com.normevik.elink.activity.friend.FriendConfig;
import com.normevik.elink.views.MaxDrawerLayout;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.app.bean.FeedbackDataCountBean;
import com.normevik.httplib.app.bean.FriendMessageBean;
import com.normevik.httplib.app.bean.HttpUserOtherBean;
import com.normevik.httplib.app.friend.AddfrienHttpUtils;
import com.normevik.httplib.app.user.FeedbackHttpUtils;
import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.menu.MenuUtils;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.ExitActivityManageUtil;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.utils.UserDataHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * main界面
 */
public class MainActivity extends BaseLanguageActivity implements EasyPermissions.PermissionCallbacks, AliNotificaltionCallback {

    private static String TAG = MainActivity.class.getName();
    private int selectedItemId = 0;
    private final String selectedItemKey = "i";
    private TextView count;
    private BottomNavigationView mBottomNavigationView;
    //侧滑菜单
    private MaxDrawerLayout mDrFamily;
    private FriendFragment friendFragment;

    private int mMenuId = 101;
    private MenuUtils mMenuUtils;
    private onRefreshUserListener mOnRefreshUserListener;
    private AddfrienHttpUtils addfrienHttpUtils;
    private Context mContext;
    //提示框
    private HintDataDialog mHintDataDialog;
    private LoadingIosDialogFragment mDialogFragment;
    private String[] WRITEPERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private int PERMISSION = 101;
    private onDeviceNumber mOnDeviceNumber;
    private FeedbackHttpUtils feedbackHttpUtils;

    //消息1：通知立即刷新设备数据
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Intent intent = new Intent(BroadcastConfig.REFRESH_DEVICE_DATA);
                intent.putExtra(BroadcastConfig.REFRESH_DEVICE_KEY, BroadcastConfig.REFRESH_NOW);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }
        }
    };

    public void setOnRefreshUserListener(onRefreshUserListener onRefreshUserListener) {
        mOnRefreshUserListener = onRefreshUserListener;
    }

    /**
     * 权限检测
     */

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSION) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITEPERMISSION[0])) {
                Toast.makeText(this, mContext.getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title),
                        mContext.getString(R.string.write_stroge_permission),
                        new HintDataDialog.DialogListener() {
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
        }
    }

    @Override
    public void onNotificationOpened(String map) {
        try {
            Map<String, String> maps = new Gson().fromJson(map, Map.class);
            if (maps == null) {
                return;
            }
            String deviceId = maps.get("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                return;
            }
            Device mDevice = DBHelper.getInstance().findDevice(Long.valueOf(deviceId));
            if (mDevice == null) {
                return;
            }
            com.normevik.elink.utils.AppStart.startModuleActivity(mContext, mDevice.getType(), mDevice.getDeviceId(), mDevice.getDeviceName());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAliNotification() {
        getMessageList();
    }

    @Override
    public void recreate() {
        super.recreate();
        SP.getInstance().saveFirstOpen(true);
        HttpCodeIm.init(this);
    }

    public interface onDeviceNumber {
        void onNumber(int number);

        void onShowFeedBackStatus(boolean isShow);
    }

    public void setOnDeviceNumber(onDeviceNumber onDeviceNumber) {
        mOnDeviceNumber = onDeviceNumber;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        mContext = this;

        //获取绑定的别名
        AliPushUtils.getInstance().listAlias();
        //解析参数
        ARouter.getInstance().inject(this);
        //显示底部导航
        mBottomNavigationView = findViewById(R.id.bottomNavigationView);
        //显示小红点
        BottomNavigationMenuView bottomMenuView = (BottomNavigationMenuView) mBottomNavigationView
                .getChildAt(0);
        BottomNavigationItemView smartView = (BottomNavigationItemView) bottomMenuView.getChildAt(2);
        View inflate = LayoutInflater.from(this).inflate(R.layout.menuview, bottomMenuView, false);
        smartView.addView(inflate);
        count = inflate.findViewById(R.id.tv_redpostion);

        if (savedInstanceState == null) {
            HomeFragment homeFragment = new HomeFragment();
            friendFragment = new FriendFragment();
            DataFragment dataFragment = new DataFragment();
            MeFragment meFragment = new MeFragment();
            DiscoverFragment discoverFragment = new DiscoverFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frameLayout, homeFragment, home)
                    .show(homeFragment)
                    .add(R.id.frameLayout, friendFragment, friend)
                    .hide(friendFragment)
                    .add(R.id.frameLayout, dataFragment, data)
                    .hide(dataFragment)
                    .add(R.id.frameLayout, discoverFragment, discover)
                    .hide(discoverFragment)
                    .add(R.id.frameLayout, meFragment, me)
                    .hide(meFragment)
                    .commitNow();
            selectedItemId = mBottomNavigationView.getSelectedItemId();
        } else {
            selectedItemId = savedInstanceState.getInt(selectedItemKey);
        }
        mBottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            showSelectFragment(item.getItemId());
            return true;
        });
        init();
        if (getIntent() != null) {
            onNewIntent(getIntent());
        }
    }

    private final String home = "home";
    private final String data = "data";
    private final String friend = "friend";
    private final String discover = "discover";
    private final String me = "me";

    private void showSelectFragment(int itemId) {
        if (itemId != selectedItemId) {
            FragmentManager fm = getSupportFragmentManager();
            selectedItemId = itemId;

            Fragment fragmentHome = fm.findFragmentByTag(home);
            Fragment fragmentSmart = fm.findFragmentByTag(friend);
            Fragment fragmentMessage = fm.findFragmentByTag(data);
            Fragment fragmentMe = fm.findFragmentByTag(me);
            Fragment fragmentDiscover = fm.findFragmentByTag(discover);

            if (fragmentHome == null || fragmentSmart == null || fragmentMessage == null || fragmentMe == null) {
                return;
            }

            FragmentTransaction transaction = fm.beginTransaction();
            switch (selectedItemId) {
                case R.id.home_menu:
                    transaction.hide(fragmentSmart).hide(fragmentMe).hide(fragmentMessage).hide(fragmentDiscover).show(fragmentHome);
                    break;
                case R.id.smart_menu:
                    transaction.hide(fragmentHome).hide(fragmentMe).hide(fragmentMessage).hide(fragmentDiscover).show(fragmentSmart);
                    break;
                case R.id.data_menu:
                    transaction.hide(fragmentHome).hide(fragmentMe).hide(fragmentSmart).hide(fragmentDiscover).show(fragmentMessage);
                    break;
                case R.id.me_menu:
                    transaction.hide(fragmentHome).hide(fragmentSmart).hide(fragmentMessage).hide(fragmentDiscover).show(fragmentMe);
                    break;
                case R.id.discover_menu:
                    transaction.hide(fragmentHome).hide(fragmentSmart).hide(fragmentMessage).hide(fragmentMe).show(fragmentDiscover);
                    break;
            }
            transaction.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        //当从推送信息跳转过来， 带有设备ID，直接跳转到指定设备的详情页
        long deviceId = getIntent().getLongExtra("device_id", -1L);

        if (deviceId > 0) {
            Device findDevice = DBHelper.getInstance().findDevice(deviceId);
            if (findDevice != null) {
                com.normevik.elink.utils.AppStart.startModuleActivity(mContext, findDevice.getType(), findDevice.getDeviceId(), findDevice.getDeviceName());
            }
        } else if (deviceId == 0) {
            com.normevik.elink.utils.AppStart.startModuleActivity(mContext, 29, 0, "0");
        }
        try {
            fromWeb(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (intent.hasExtra("show_main_fragment")) {
            int show = intent.getIntExtra("show_main_fragment", 0);
            if (show == 1) {
                mBottomNavigationView.setSelectedItemId(R.id.data_menu);
                showSelectFragment(R.id.data_menu);
            }
        }
    }


    private void fromWeb(Intent intent) throws Exception {
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        if (data.toString().contains(AppConfig.WEB_VIEW_SCHEME + "://")) {
            String str = data.toString();
            String[] s = str.split("//");
            if (s.length >= 2) {
                long userId = Long.parseLong(s[1]);
                long appUserId = SP.getInstance().getAppUserId();
                if (userId == appUserId) {
                    cn.net.zalvotia.modulebodyfatscale.Util.T.showShort(this, getResources().getString(R.string.friend_add_friend_tip_error_add_myself));
                } else {
                    getUserInfo(userId);
                }
            }
        }
    }

    private void getUserInfo(long userId) {
        showLoading();
        if (addfrienHttpUtils == null) {
            addfrienHttpUtils = new AddfrienHttpUtils();
        }
        addfrienHttpUtils.queryUserIsExist(SP.getInstance().getAppUserId(), SP.getInstance().getToken(), userId + "", new AddfrienHttpUtils.OnQueryUserIsExistListener() {
            @Override
            public void onSuccess(HttpUserOtherBean bean) {
                if (bean.getCode() == 200) {
                    if (bean.getData() == null) {
                        cn.net.zalvotia.modulebodyfatscale.Util.T.show(MainActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
                        dismissLoading();
                        return;
                    }
                    Intent intent = new Intent(MainActivity.this, AddFriendDetailActivity.class);
                    intent.putExtra(FriendConfig.ACTIVITY_NICKNAME, bean.getData().getNickname());
                    intent.putExtra(FriendConfig.ACTIVITY_APPID, bean.getData().getAppUserId());
                    intent.putExtra(FriendConfig.ACTIVITY_SUDID, bean.getData().getSubUserId());
                    intent.putExtra(FriendConfig.ACTIVITY_PHOTO, bean.getData().getPhoto());
                    intent.putExtra(FriendConfig.ACTIVITY_SEX, bean.getData().getSex());
                    try {
                        intent.putExtra(FriendConfig.ACTIVITY_AGE, TimeUtils.getAge(bean.getData().getBirthday()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                    dismissLoading();
                } else {
                    HttpCodeIm.getInstance().onCode(bean.getCode());
                    cn.net.zalvotia.modulebodyfatscale.Util.T.show(MainActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
                    dismissLoading();
                }
            }

            @Override
            public void onFailed() {
                dismissLoading();
                cn.net.zalvotia.modulebodyfatscale.Util.T.show(MainActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
            }
        });
    }

    private void init() {
        CrashReport.setUserId(String.valueOf(SP.getInstance().getAppUserId()));
        initView();
        initData();
        initListener();
    }

    private void showLoading() {
        if (mDialogFragment == null) {
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());
    }

    private void dismissLoading() {
        if (mDialogFragment != null) {
            mDialogFragment.dismiss();
        }
    }


    private void initData() {
        initMenu();
        getMessageList();
        Intent intent = new Intent(BroadcastConfig.APP_LOGIN);
        MyApplication.getInstance().sendBroadcast(intent);

    }

    /**
     * 获取用户与用户数据
     */
    private void getUserDataRecord(User user, int type) {
        UserDataHelper.getInstance().getUserAllData(
                user.getAppUserId(),
                SP.getInstance().getToken(),
                type == BroadcastConfig.LAZY_LOADING_REFRESH ? 0L : user.getSubUserId(),
                1, 1200, type);
    }

    //获取未读信息
    private void getMessageList() {
        if (addfrienHttpUtils == null) {
            addfrienHttpUtils = new AddfrienHttpUtils();
        }
        addfrienHttpUtils.getMyMessgeNoRead(SP.getInstance().getAppUserId(),
                SP.getInstance().getToken(),
                1, 1,
                new AddfrienHttpUtils.OnFriendMessage() {
                    @Override
                    public void onSuccess(FriendMessageBean bean) {
                        if (bean.getData() != null && bean.getData().getList() != null) {
                            if (SP.getInstance().getNoReadMessage() >= bean.getData().getTotal() && bean.getData().getList().size() <= 0) {
                                FriendConfig.SHOWREDCOUNT = false;
                            } else {
                                SP.getInstance().putNoReadMessage(bean.getData().getTotal());
                                FriendConfig.SHOWREDCOUNT = true;
                                //如果有好友消息，刷新红点
                                if (friendFragment != null) {
                                    friendFragment.setShowRedcount();
                                }
                            }
                        } else {
                            FriendConfig.SHOWREDCOUNT = false;
                        }
                        showNoReadCount();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
    }


    private void initListener() {
    }


    private void initMenu() {
        long dataSubUserId = SP.getInstance().getDataSubUserId();
        User mUser;
        if (dataSubUserId == -1) {
            mUser = DBHelper.getInstance().findUserMain();
        } else {
            mUser = DBHelper.getInstance().findUserId(dataSubUserId);
            if (mUser == null) {
                mUser = DBHelper.getInstance().findUserMain();
            }
        }
        //这里的mUser 可能为null
        if (mUser == null) {
            return;
        }
        SP.getInstance().setDataSubUserId(mUser.getSubUserId());
        /*
            获取当前用户的数据
         */
        getUserDataRecord(mUser, BroadcastConfig.LAZY_LOADING_REFRESH);
        mMenuUtils = new MenuUtils(mContext);
        mMenuUtils.init(false, mUser.getSubUserId(), (index, user) -> {
            //添加
            if (user == null) {
                if (DBHelper.getInstance().findUserNum() < 8) {
                    AppStart.addFamilyPeople(MainActivity.this, mMenuId);
                } else {
                    MyToast.makeText(mContext, R.string.user_data_add_eight_user, Toast.LENGTH_SHORT);
                }

            } else {
                //切换
                if (mOnRefreshUserListener != null) {
                    getUserDataRecord(user, BroadcastConfig.REFRESH_NOW);
                    mOnRefreshUserListener.onRefresh(user);
                    SP.getInstance().setDataSubUserId(user.getSubUserId());
                }
            }
            mDrFamily.closeDrawer(GravityCompat.START);
        }, this);
    }

    /**
     * 关闭、打开菜单改变状态
     */
    public void changeMenuStatus() {
        if (mMenuUtils != null) {
            mMenuUtils.refreshData();
        }
        if (mDrFamily.isDrawerOpen(GravityCompat.START)) {
            mDrFamily.closeDrawer(GravityCompat.START);
        } else {
            mDrFamily.openDrawer(GravityCompat.START);
        }
    }

    private void initView() {
        ExitActivityManageUtil.getInstance().addActivity(new WeakReference<>(this));

        //初始化菜单，用户切换
        mDrFamily = findViewById(R.id.drawer_layout_data);
        mDrFamily.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @Nullable PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt(selectedItemKey, selectedItemId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == mMenuId) {
            mMenuUtils.refreshData();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        //检测反馈局是否有新数据
        getFeedBackCount();
        AliPushUtils.getInstance().setAliNotificaltionCallback(this);
        showNoReadCount();
    }

    private void showNoReadCount() {
        if (FriendConfig.SHOWREDCOUNT) {
            if (count != null) {
                count.setVisibility(View.VISIBLE);
            }
        } else {
            if (count != null) {
                count.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        L.i(TAG, "onBackPressed");
        System.gc();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        L.i(TAG, "onDestroy");
    }

    /**
     * 获取App没有处理的反馈数据
     */
    private void getFeedBackCount() {
        if (feedbackHttpUtils == null) {
            feedbackHttpUtils = new FeedbackHttpUtils();
        }
        feedbackHttpUtils.getFeedbackCount(SP.getInstance().getAppUserId(), SP.getInstance().getToken(), new OnHttpNewListener() {
            @Override
            public <T> void onSuccess(T bean) {
                FeedbackDataCountBean dataCountBean = (FeedbackDataCountBean) bean;
                if (dataCountBean != null && dataCountBean.getData() > 0) {
                    if (mOnDeviceNumber != null) {
                        mOnDeviceNumber.onShowFeedBackStatus(true);
                    }
                    SP.getInstance().saveFeedBackStatus(true);
                } else {
                    if (mOnDeviceNumber != null) {
                        mOnDeviceNumber.onShowFeedBackStatus(false);
                    }
                    SP.getInstance().saveFeedBackStatus(false);
                }
            }

            @Override
            public <T> void onFailed(T bean) {

            }
        });
    }


    public interface onRefreshUserListener {
        void onRefresh(User user);
    }
}
