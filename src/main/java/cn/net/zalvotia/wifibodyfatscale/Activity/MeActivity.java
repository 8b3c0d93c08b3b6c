/*
 * Hosts one screen chosen by the integer extra "AcToSFg": user info, body-fat settings, themes,
 * measurement reminder, adding a user or adding an observer. Each screen is a fragment placed in a
 * single frame, with its own top bar. The sub-user id stored in WifiSPbodyfat decides which user
 * is shown and deleted, and it is rewritten when no user matches it or a user is deleted. On the
 * user screens, the title bar's right button opens a confirm dialog. Confirming deletes the user
 * on the server, then locally, sends a family-list broadcast and switches the screen to the first
 * remaining user.
 */
package cn.net.zalvotia.wifibodyfatscale.Activity;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.net.zalvotia.wifibodyfatscale.Fragment.AlarmclockFragment;
import cn.net.zalvotia.wifibodyfatscale.Fragment.SettingBodyfatFragment;
import cn.net.zalvotia.wifibodyfatscale.Fragment.ThemesFragment;
import cn.net.zalvotia.wifibodyfatscale.Fragment.UserInfoFragment;
import cn.net.zalvotia.wifibodyfatscale.Model.BaseModel;
import cn.net.zalvotia.wifibodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.HttpUtil;
import cn.net.zalvotia.modulebodyfatscale.Util.T;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.utils.AppStart;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 公用界面
 */

public class MeActivity extends BaseActivity implements BaseModel {
    /**
     * Holds whichever fragment initData chose. onclickEvent and showDeleteDialog test its type to
     * decide whether the right button means delete.
     */
    private WeakReference weakReference;

    /**
     * Set in initView; addFragment commits its transactions through it, so it must be set before
     * initData adds a fragment.
     */
    private FragmentManager fm;
    /*个人信息*/
    private UserInfoFragment userInfoFragment;
    /*设置脂肪*/
    private SettingBodyfatFragment setting_bodyfat_fragment;
    /*换肤*/
    private ThemesFragment themesFragment;
    /*闹钟*/
    private AlarmclockFragment alarmclockFragment;

    /**
     * Screen code read from the intent. Codes 400 to 405 select a screen; a missing extra gives 0,
     * which matches no case.
     */
    int type;

    private boolean mWifiBle;

    @Override
    protected int setLayout() {
        return R.layout.activity_wifi_bodyfat_me;
    }

    @Override
    protected void initView() {
        fm= getSupportFragmentManager();
    }

    @Override
    protected void initData() {
        Intent intent=getIntent();
        type = intent.getIntExtra("AcToSFg",0);
        switch (type){
            //个人信息
            case 400:
                // The user is looked up by the stored sub-user id; with none chosen yet, the main
                // user is chosen.
                User user = DBHelper.getInstance().findUserId(WifiSPbodyfat.getInstance().getDataSubUserId());
                if (user == null) {
                    user = DBHelper.getInstance().findUserMain();
                    // Storing the main user's id means later lookups, including the one in
                    // delPerson, act on that same user.
                    WifiSPbodyfat.getInstance().setDataSubUserId(user.getSubUserId());
                }
                // The first top-bar argument is true unless the user's flag is 1, and the delete
                // icon is passed as the right-side image.
                setThemetopbar((user.getUserFlag() != 1), Theme_color, "", getResources().getColor(R.color.white), R.mipmap.history_edit_delete_bt,getResources().getColor(R.color.white));
                if (userInfoFragment == null) {
                    // The user is passed with two false flags; types 404 and 405 pass no user and
                    // true as the second flag.
                    userInfoFragment = new UserInfoFragment(user,false,false);
                }
                weakReference=new WeakReference(userInfoFragment);
                break;
            //设置脂肪
            case 401:
                // Types 401 to 403 share a white top bar with font_2 text and no right image. 401
                // passes an empty title, while 402 and 403 take their titles from string
                // resources.
                setThemetopbar(true, getResources().getColor(R.color.white), "", getResources().getColor(R.color.font_2),0);
                if(setting_bodyfat_fragment==null) {
                    setting_bodyfat_fragment = new SettingBodyfatFragment();
                }
                weakReference=new WeakReference(setting_bodyfat_fragment);
                break;
            //设置测量提醒
            case 403:
                setThemetopbar(true, getResources().getColor(R.color.white), this.getResources().getString(R.string.body_fat_scale_wifi_measurement_reminder_title), getResources().getColor(R.color.font_2),0);
                if (alarmclockFragment == null) {
                    alarmclockFragment = new AlarmclockFragment();
                }
                weakReference=new WeakReference(alarmclockFragment);
                break;
            //换肤
            case 402:
                setThemetopbar(true, getResources().getColor(R.color.white), this.getResources().getString(R.string.body_fat_scale_wifi_themes_title), getResources().getColor(R.color.font_2),0);
                if(themesFragment==null) {
                    themesFragment = new ThemesFragment();
                }
                weakReference=new WeakReference(themesFragment);
                break;
            //添加用户
            case 404:
                setThemetopbar(false, Theme_color, "", getResources().getColor(R.color.white),0,0);
                if (userInfoFragment == null) {
                    // The third flag separates adding a user (true) from adding an observer
                    // (false, type 405).
                    userInfoFragment = new UserInfoFragment(null,true,true);
                }
                weakReference=new WeakReference(userInfoFragment);
                break;
            //观察者
            case 405:
                setThemetopbar(false, Theme_color, "", getResources().getColor(R.color.white),0,0);
                if (userInfoFragment == null) {
                    userInfoFragment = new UserInfoFragment(null,true,false);
                }
                weakReference=new WeakReference(userInfoFragment);
                break;
        }
        // When type matches no case, weakReference is still null, so this call throws and the
        // catch only logs it, leaving the frame empty.
        try {
            addFragment((Fragment) weakReference.get());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onclickEvent(int id) {
        if(id==R.id.title_back) {
            finish();
        }
        // Acts only on screens 400, 404 and 405, the ones whose hosted fragment is a
        // UserInfoFragment.
        if(id==R.id.title_right){
            if(weakReference.get() instanceof UserInfoFragment){
                showDeleteDialog();
            }
        }
    }

    @Override
    public void downDataSuccess() {

    }

    private void showDeleteDialog(){
        if (weakReference.get() instanceof UserInfoFragment){
            List<User> mLists = DBHelper.getInstance().findUser();
            // With a single stored user, deletion is refused with a toast, so the last remaining
            // user is not deleted from this screen.
            if (mLists.size() == 1) {
                T.showShort(this,getString(R.string.body_fat_scale_wifi_delUser_tip));
                return;

            } else {
                // The cancel slot carries the red "ok" text and its listener runs delPerson, while
                // the ok slot shows "cancel" and does nothing, so the red button is the one that
                // confirms deletion.
                HintDataDialogFragment.newInstance()
                        .setTitle(getString(R.string.deleter_family_member_tips_txt), 0)
                        .setContent(getString(R.string.deleter_family_member_tips), true, 0)
                        .setOk(getResources().getString(R.string.cancel_bt), getResources().getColor(R.color.public_white))
                        .setCancel(getResources().getString(R.string.ok_bt), getResources().getColor(R.color.publicWarningRed))
                        .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                            @Override
                            public void tvCancelListener(View view) {
                                delPerson();

                            }

                            @Override
                            public void tvSucceedListener(View view) {

                            }
                        }).show(getSupportFragmentManager());
            }
        }
    }

    private void delPerson(){
        // The user is found by the stored sub-user id, not taken from the fragment. The local row
        // is removed only after the server reports success; onFailed leaves both the database and
        // the screen unchanged.
        User u = DBHelper.getInstance().findUserId(WifiSPbodyfat.getInstance().getDataSubUserId());

        HttpUtil.getHttpUtil().deldateUser(u, new HttpUtil.ResultCallback() {
            @Override
            public void onSuccess(Object originalData) {
                //删除数据库的user
                DBHelper.getInstance().deleteUser(WifiSPbodyfat.getInstance().getDataSubUserId());
                //刷新
                LocalBroadcastManager.getInstance(MeActivity.this).sendBroadcast(new Intent(BroadcastConfig.REFRESH_FAMILY_LIST));
                // The broadcast lets registered receivers reload the family list; refreshUser then
                // moves this screen to another user.
                refreshUser();

            }

            @Override
            public void onFailed() {

            }
        });

    }
    /**
     * 删除
     */
    private void refreshUser() {
        //删除数据库的user
        DBHelper.getInstance().deleteUser(WifiSPbodyfat.getInstance().getDataSubUserId());
        // After the current user's row is gone, the first user in findUser's list becomes current:
        // its id is stored, it is passed into the fragment, and the top bar is redrawn for its
        // flag. Example: if findUser returns A then C after B was deleted, A is shown. An empty
        // list starts the add-family flow instead.
        List<User> mLists = DBHelper.getInstance().findUser();
        if (mLists != null && mLists.size() > 0) {
            User user = mLists.get(0);
            WifiSPbodyfat.getInstance().setDataSubUserId(user.getSubUserId());
            // userInfoFragment is non-null here because this path starts in showDeleteDialog,
            // which requires the hosted fragment to be a UserInfoFragment, and each one created is
            // stored in this field.
            userInfoFragment.setUser(user);
            userInfoFragment.setData();
            setThemetopbar(user.getUserFlag().intValue() != 1, Theme_color, "",
                    getResources().getColor(R.color.white),
                    R.mipmap.history_edit_delete_bt,
                    getResources().getColor(R.color.white));

        } else {
            //跳转至注册界面
            AppStart.addFamilyPeople(14);
        }
    }

    /**
     * Shows the fragment if the manager already holds it, otherwise adds it to me_fl, so a
     * repeated call does not add a second copy.
     */
    private void addFragment(Fragment fragment){
        if(fragment.isAdded()){
            fm.beginTransaction().show(fragment).commit();
        }else {
            fm.beginTransaction().add(R.id.me_fl, fragment).commit();
        }
    }

    @Override
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The fragment's Google Fit request (113, made through this activity) resumes openGoogleFit in the
        // user-info fragment, if one was created.
        if (requestCode == 113) {
            if (userInfoFragment != null) {
                userInfoFragment.openGoogleFit();
            }
        }
    }

    @Override
    public void showData(int requestType, Object obj) {

    }
}
