/*
 * Shows and edits the profile of one family member of a Wi-Fi body fat scale: avatar, nickname,
 * birthday, sex, height, goal weight and mode, plus entry points to Fitbit and Google Fit sync
 * screens. Each editor is a popup or dialog whose listener writes into the shared `user` object
 * and then calls updateUser, which either only redraws (creation mode) or sends the record to the
 * server, stores it locally and redraws through setData. In creation mode a confirm button stays
 * disabled until height, birthday and nickname are filled; pressing it runs addUser, which posts
 * the record, saves the server copy, moves sync flags saved under id 0 to the new id and finishes
 * the activity. The avatar path runs from the photo dialog through camera or gallery, a crop step
 * into a cache file, an upload on a worker thread, and a handler message that feeds the new photo
 * name back into updateUser.
 */
package cn.net.zalvotia.wifibodyfatscale.Fragment;

import cn.net.zalvotia.modulebodyfatscale.Fragment.BaseFragment;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.net.zalvotia.wifibodyfatscale.R;
import com.normevik.modulebase.utils.FileProvider7;
import cn.net.zalvotia.modulebodyfatscale.Util.HttpUtil;
import com.normevik.modulebase.utils.PhotoUtils;
import cn.net.zalvotia.modulebodyfatscale.Util.T;
import cn.net.zalvotia.modulebodyfatscale.Util.Tools;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;
import cn.net.zalvotia.modulebodyfatscale.ble.HealthyStatusUtil;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.solretro.moduleview.ThemeUtils;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.HttpUser;
import com.normevik.httplib.app.bean.SubUserDataBean;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.httplib.oss.OssUploadHttpUtils;
import com.normevik.modulebase.bodyfatView.ScheduleViewBean;
import com.normevik.modulebase.bodyfatView.SetBirthPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetHeightPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetSexPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetWeightPopupWindow_Body;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MoveDataDialog;
import com.normevik.modulebase.dialog.MoveDataDialogFragment;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AllUnitUtils;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.ChangeIconColorUtil;
import com.normevik.modulebase.utils.StandardHealthUtil;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.RoundBgTextView;
import com.normevik.modulethird.activity.FitbitActivity;
import com.normevik.modulethird.activity.HealthKitActivity;
import com.normevik.modulethird.utils.SPThird;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so camera and activity-recognition results come back
 * into onPermissionsGranted and onPermissionsDenied; onRequestPermissionsResult forwards the raw
 * result to EasyPermissions for that dispatch.
 */
public class UserInfoFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * External cache directory with a trailing separator, set by creatFile; mImagePath is built
     * from it.
     */
    private String workingPath;
    /**
     * One file serves as camera output, crop destination and upload source, so the three steps
     * must run in that order on the same path.
     */
    private String mImagePath;

    /**
     * FileProvider URI for mImagePath, built in initData; the camera writes to it and, after a
     * capture, it is also the crop input.
     */
    private Uri photoOutputUri;
    /**
     * The one record every editor changes in place; in creation mode it reaches the local database
     * only through addUser.
     */
    private User user;
    private HintDataDialog mHintDataDialog;
    private MoveDataDialog moveDataDialog;
    private SetBirthPopupWindow_Body setBirthPopupWindow;
    private SetSexPopupWindow_Body setSexPopupWindow;
    private SetHeightPopupWindow_Body setHeightPopupWindow;
    private SetWeightPopupWindow_Body setWeightPopupWindow_body;


    private RoundBgTextView roundBgTextView;
    private TextView fragment_nickname_tv;
    private TextView fragment_birthday_tv;
    private TextView fragment_gender_tv;
    private TextView fragment_height_tv;
    private TextView fragment_goal_tv;
    private TextView fragment_model_tv;
    private TextView fragment_hkit_tv;

    private TextView fragment_nickname_value;
    private TextView fragment_birthday_value;
    private TextView fragment_gender_value;
    private TextView fragment_height_value;
    private TextView fragment_goal_value;
    private TextView fragment_fitbit_tv;
    private TextView fragment_model_value;
    /**
     * Last theme color applied, kept so the confirm button and the nickname dialog's OK button can
     * be tinted later with the same color.
     */
    private int mycolor;
    private View view3;
    /**
     * True while a new member is being added: edits stay local, and the confirm button is shown
     * and wired.
     */
    private boolean isCreat;
    /**
     * Looked up only in creation mode and null otherwise, which is why setData checks it before
     * enabling.
     */
    private TextView tv_user_ok;


    /**
     * The framework's re-creation, after a rotation or a restored process: the member chosen for
     * the scale, as its host shows them.
     */
    public UserInfoFragment() {
        this(DBHelper.getInstance().findUserId(WifiSPbodyfat.getInstance().getDataSubUserId()), false, false);
    }

    /**
     * A null user becomes a blank record whose text fields are empty strings rather than null, so
     * the isEmpty checks in setData, the popups and showWeight can run on it; sex defaults to 1,
     * mode to 0 and the weight unit to the stored preference. The select flag decides whether
     * addUser makes the new member the scale's current data user.
     */
    public UserInfoFragment(User user, boolean isCreat, boolean select) {
        LayoutId = R.layout.fragment_wifi_bodyfat_user;
        if (user == null) {
            this.user = new User();
            this.user.setNickname("");
            this.user.setBirthday("");
            this.user.setSex(1);
            this.user.setHeight("");
            this.user.setHeightUnit("");
            this.user.setModeType(0);
            this.user.setWeight("");
            this.user.setPhoto("");
            this.user.setWeightUnit(WifiSPbodyfat.getInstance().getWeightUnit() + "");
            this.user.setWieghtGoal("");
            this.user.setWeightGoalUnit("");
            this.user.setRelation("");

        } else {

            this.user = user;
        }

        this.isCreat = isCreat;
        isSelect = select;
    }


    /**
     * Message code sent by the upload success callback; uiHandlerMessage turns it into updateUser
     * so the server update runs through the fragment's handler instead of inside the upload
     * callback.
     */
    private int REFRESHIMAGE = 1; //刷新头像
    private OssUploadHttpUtils ossUploadHttpUtils;
    /**
     * Remote object name for the avatar being uploaded, set before the worker thread starts and
     * read by its success callback.
     */
    private String mPhoto = "";
    /**
     * Copied from the constructor's select argument; read only by addUser after a successful add.
     */
    private boolean isSelect;

    /**
     * Binds the views and points every clickable row at this fragment, so all taps reach
     * OnclickEvent by view id.
     */
    @Override
    protected void findView(View view) {
        roundBgTextView = view.findViewById(R.id.fragment_icon_iv);
        view3 = view.findViewById(R.id.view3);
        fragment_nickname_tv = view.findViewById(R.id.fragment_nickname_tv);
        fragment_birthday_tv = view.findViewById(R.id.fragment_birthday_tv);
        fragment_gender_tv = view.findViewById(R.id.fragment_gender_tv);

        fragment_height_tv = view.findViewById(R.id.fragment_height_tv);
        fragment_goal_tv = view.findViewById(R.id.fragment_goal_tv);
        fragment_model_tv = view.findViewById(R.id.fragment_model_tv);
        fragment_fitbit_tv = view.findViewById(R.id.fragment_fitbit_tv);
        fragment_fitbit_tv.setOnClickListener(this);
        fragment_hkit_tv = view.findViewById(R.id.fragment_hkit_tv);
        fragment_hkit_tv.setOnClickListener(this);

        fragment_nickname_value = view.findViewById(R.id.fragment_nickname_value);
        fragment_birthday_value = view.findViewById(R.id.fragment_birthday_value); // 生日
        fragment_gender_value = view.findViewById(R.id.fragment_gender_value);
        fragment_height_value = view.findViewById(R.id.fragment_height_value); //身高
        fragment_goal_value = view.findViewById(R.id.fragment_goal_value); // 目标体重
        fragment_model_value = view.findViewById(R.id.fragment_model_value); // 模式
        fragment_fitbit_tv = (TextView) view.findViewById(R.id.fragment_fitbit_tv);

        // The confirm button starts disabled with the gray background; setData enables and tints
        // it once the required fields are present.
        if (isCreat) {
            tv_user_ok = view.findViewById(R.id.tv_user_ok);
            tv_user_ok.setVisibility(View.VISIBLE);
            tv_user_ok.setEnabled(false);
            tv_user_ok.setBackgroundResource(R.drawable.bg_btn_noselect
            );
            tv_user_ok.setOnClickListener(this);
        }

        // The stored theme index selects one entry of the theme_color array, which tints the
        // divider and row icons.
        int mcolor = getResources().getIntArray(R.array.theme_color)[WifiSPbodyfat.getInstance().getThemeColor()];
        chageIconColor(mcolor);
        setOnclicklistener();
    }

    private void setOnclicklistener() {
        roundBgTextView.setOnClickListener(this);
        fragment_nickname_tv.setOnClickListener(this);
        fragment_birthday_tv.setOnClickListener(this);
        fragment_gender_tv.setOnClickListener(this);
        fragment_height_tv.setOnClickListener(this);
        fragment_goal_tv.setOnClickListener(this);
        fragment_model_tv.setOnClickListener(this);
    }

    /**
     * setData runs first to show the record; creatFile must run before getUriForFile because it
     * builds mImagePath from the cache directory.
     */
    @Override
    protected void initData() {
        setData();
        creatFile();
        photoOutputUri = FileProvider7.getUriForFile(getActivity(), new File(mImagePath));
    }

    /**
     * Routes a tapped view id to its editor; ids are distinct, so at most one action runs per tap.
     */
    @Override
    protected void OnclickEvent(int id) {
        if (id == R.id.fragment_icon_iv) {
            showOpenPhotoDialog();
        } else if (id == R.id.fragment_nickname_tv) {
            showMoveName();
        } else if (id == R.id.fragment_gender_tv) {
            showSexSelect();
        } else if (id == R.id.fragment_height_tv) {
            showHeightSelect();
        } else if (id == R.id.fragment_birthday_tv) {
            initSelectDate();
        } else if (id == R.id.fragment_goal_tv) {
            showWeight();
        } else if (id == R.id.fragment_fitbit_tv) {
            openFitBit();
        }
        if (id == R.id.fragment_hkit_tv) {
            initPermissionGooleFit();
        }
        if (id == R.id.tv_user_ok) {
            addUser(user);
        }
    }

    /**
     * With the camera permission already held, the camera opens at once; otherwise a request with
     * code PERMISSION is made, and onPermissionsGranted opens the camera when it is granted.
     */
    protected void initPermissions() {
        //如果没有授予权限，就去提示用户请求
        if (!EasyPermissions.hasPermissions(getContext(), CAMERA)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        } else {
            openCamera();
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Only the avatar-upload message is handled; the photo name was already written into user
        // by the upload callback.
        if (msg.what == REFRESHIMAGE) {
            updateUser(user);
        }
    }

    @Override
    public void chageTheme(int themeColor) {
        chageIconColor(themeColor);
    }

    /**
     * Stores the color for later tinting, colors the divider, and replaces the left icon of four
     * rows with a tinted copy while keeping the right arrow drawable.
     */
    private void chageIconColor(int mcolor) {
        mycolor = mcolor;
        view3.setBackgroundColor(mcolor);
        fragment_goal_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_goal_ic, mcolor)
                , null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_model_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_mode_ic, mcolor)
                , null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_fitbit_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_fitbit_ic, mcolor)
                , null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_hkit_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_health_kit_ic, mcolor)
                , null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);

    }

    /**
     * Swaps the record without redrawing; a caller needs setData afterwards for the views to
     * match.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Redraws every value from user; the check on fragment_nickname_value makes calls made before
     * findView do nothing. Empty birthday or height shows the "not filled" hint, and a goal is
     * shown only when it is non-empty, not "0" and has a unit, for example goal "60" with unit "0"
     * becomes "60 " plus the name for unit 0.
     */
    public void setData() {
        if (user != null && fragment_nickname_value != null) {
            // A missing relation is filled with the localized "other" string so the record carries
            // a value.
            if (user.getRelation() == null) {
                user.setRelation(getContext().getResources().getString(R.string.relationship_other));
            }

            //头像
            String avatar = null;
            // The avatar helper may return a photo value, which is written back to user; any
            // exception only logs, leaving the old photo field.
            try {
                avatar = AvatarUtils.showAvatarNoFlash(getContext(), roundBgTextView, 160, user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (avatar != null) {
                user.setPhoto(avatar);
            }

            //用户名字
            fragment_nickname_value.setText(user.getNickname());

            //生日
            if (user.getBirthday().isEmpty()) {
                fragment_birthday_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
            } else {
                fragment_birthday_value.setText(user.getBirthday());
            }
            //性别
            fragment_gender_value.setText(Tools.sextostr(getContext(), user.getSex()));

            //身高
            if (user.getHeight().isEmpty()) {
                fragment_height_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
            } else {
                fragment_height_value.setText(user.getHeight() + " " + UnitUtil.heightUnittoString(user.getHeightUnit()));
            }

            //体重目标
            if (user.getWieghtGoal() != null && !user.getWieghtGoal().equals("0") && user.getWeightGoalUnit() != null && !user.getWieghtGoal().isEmpty()) {
                // The goal unit is stored as text and parsed here; the condition above guarantees
                // it is not null.
                fragment_goal_value.setText(user.getWieghtGoal() + " " + UnitUtil.weightUnitToString(Integer.parseInt(user.getWeightGoalUnit())));
            } else {
                fragment_goal_value.setText(getActivity().getResources().getString(R.string.body_fat_scale_wifi_set_goal_title));
            }
            //模式
            fragment_model_value.setText(Tools.modeltoString(getActivity(), user.getModeType()));

            // The confirm button is only ever enabled here, never disabled again, once height,
            // birthday and nickname are all non-empty.
            if (!user.getHeight().isEmpty() && !user.getBirthday().isEmpty() && !user.getNickname().isEmpty()) {

                if (tv_user_ok != null) {
                    tv_user_ok.setEnabled(true);
                    tv_user_ok.setBackground(ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green), mycolor));
                }
            }
        }
    }

    /**
     * 修改昵称
     */
    private void showMoveName() {
        // Opens a text dialog prefilled with the nickname; an empty entry only shows a toast and
        // leaves the record unchanged, a non-empty one is written and sent through updateUser.
        MoveDataDialogFragment.newInstance().setTitle(getString(R.string.nickname), null).setOk("", 0, ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green), mycolor)).setContent(user.getNickname(), "", 1).setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {
            @Override
            public void tvSucceedListener(View view, String content) {
                if (!content.isEmpty()) {
                    if (moveDataDialog != null) {
                        moveDataDialog.dismiss();
                    }
                    user.setNickname(content);
                    //数据库更新数据
                    updateUser(user);
                } else {
                    T.showShort(getContext(), getResources().getString(R.string.nickname_not_input_tips));
                }
            }

            @Override
            public void tvCancelListener(View view) {

            }
        }).show(getFragmentManager());

    }

    /**
     * 选择生日
     */
    private void initSelectDate() {
        // The birthday popup is created once and reused; later opens reset it to the current
        // birthday, or to a fixed default when none is set.
        if (setBirthPopupWindow == null) {
            // The listener reads the user field each time it fires, so it changes whatever record
            // the fragment holds at that moment.
            setBirthPopupWindow = new SetBirthPopupWindow_Body(getActivity(), user.getBirthday().isEmpty() ? "1992-06-15" : user.getBirthday(), getActivity().getResources().getString(R.string.birthday_txt), ThemeUtils.getThemeColor(WifiSPbodyfat.getInstance().getThemeColor()), new SetBirthPopupWindow_Body.OnBirthChangeListener() {
                @Override
                public void onBirthChanged(String birth) {
                    user.setBirthday(birth);
                    //数据库更新数据
                    updateUser(user);
                }

            });
        } else {
            setBirthPopupWindow.initData(user.getBirthday().isEmpty() ? "1992-06-15" : user.getBirthday());
        }

        // All editor popups are anchored on the height row.
        showPopup(fragment_height_tv, setBirthPopupWindow, Gravity.CENTER);

    }

    /**
     * 选择身高
     */
    private void showHeightSelect() {
        // A new height popup is built on every open, starting at "170" with unit "0" when no
        // height or unit is set; a change stores the height, the unit converted to its number as
        // text, and the same values in the scale preferences.
        setHeightPopupWindow = new SetHeightPopupWindow_Body(getActivity(), new SetHeightPopupWindow_Body.OnChangeListener() {
            @Override
            public void onChanged(String height, String unitStr) {
                user.setHeight(height);
                user.setHeightUnit(UnitUtil.heightUnittoInt(unitStr) + "");
                WifiSPbodyfat.getInstance().setHeight(height, unitStr);
                //数据库更新数据
                updateUser(user);
            }

            @Override
            public void onCancel() {
            }
        }, user.getHeight().isEmpty() ? "170" : user.getHeight(), user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit(), getActivity().getResources().getString(R.string.height), "", ThemeUtils.getThemeColor(WifiSPbodyfat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setHeightPopupWindow, Gravity.CENTER);

    }

    /**
     * 选择性别
     */
    private void showSexSelect() {
        // Starts at the record's sex; a choice is written and sent through updateUser.
        setSexPopupWindow = new SetSexPopupWindow_Body(getActivity(), user.getSex(), new SetSexPopupWindow_Body.OnSexChangedListener() {
            @Override
            public void onSexListener(int sex) {
                user.setSex(sex);
                //数据库更新数据
                updateUser(user);
            }
        }, getActivity().getResources().getString(R.string.gender), ThemeUtils.getThemeColor(WifiSPbodyfat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setSexPopupWindow, Gravity.CENTER);

    }

    /**
     * 选择 体重目标
     */
    private void showWeight() {

        // Builds the goal-weight popup; the whole body sits in one try so any failure only logs
        // and no popup appears.
        try {
            // A missing goal unit, or one containing a quote character, is replaced with the
            // preferred weight unit before it is parsed below.
            if (user.getWeightGoalUnit() == null || user.getWeightGoalUnit().contains("\"") || user.getWeightGoalUnit().isEmpty()) {
                user.setWeightGoalUnit(WifiSPbodyfat.getInstance().getWeightUnit() + "");
            }

            // Fallback default goal used when the record has no usable height.
            String mWeightStandard = "50";

            //计算体重标准
            if (user.getHeight() != null && !user.getHeight().isEmpty() && !user.getHeight().equals("0.0") && !user.getHeight().equals("0")) {
                // With a height, the standard weight in kg from sex and height is converted to the
                // goal unit with one decimal and becomes the suggested goal.
                float standardsWeightKg = HealthyStatusUtil.getStandardsWeight_kg(user.getSex(), user.getHeight(), user.getHeightUnit());
                mWeightStandard = UnitUtil.KgtoOther(standardsWeightKg, Integer.parseInt(user.getWeightGoalUnit()), 1);
            }
            // A saved goal wins; only an empty or null goal falls back to the suggested standard.
            String goal = user.getWieghtGoal() == null || user.getWieghtGoal().isEmpty() ? mWeightStandard : user.getWieghtGoal();

            String weightGoalUnit = user.getWeightGoalUnit() == null ? 0 + "" : user.getWeightGoalUnit();

            int weightUnit = WifiSPbodyfat.getInstance().getWeightUnit();
            float weightGoalKg;
            try {
                // The goal is turned back into kg for the popup; an unparsable goal or unit gives
                // 50 kg.
                weightGoalKg = UnitUtil.getKg(goal, Integer.valueOf(weightGoalUnit));
            } catch (Exception e) {
                e.printStackTrace();
                weightGoalKg = 50;
            }

            // Starting value on the scale, in the preferred display unit rather than the goal
            // unit.
            float defaultWeight = UnitUtil.KgtoOther_float(weightGoalKg, weightUnit);
            //最大值
            float max = UnitUtil.KgtoOther_float(180f, weightUnit);

            // A new user without a height gets the height popup's defaults, 170 cm.
            float[] section = StandardHealthUtil.getInstance().getWeightStandardSection(Integer.valueOf(user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit()),
                    user.getHeight().isEmpty() ? "170" : user.getHeight(), 1);
            // Five boundaries in kg describe four bands; the last boundary replaces the 180 kg
            // default as the scale maximum.
            if (section != null && section.length == 5) {
                max = UnitUtil.KgtoOther_float(section[4], weightUnit);
            }
            //体重状态数组
            String[] weightStatusArray = getContext().getResources().getStringArray(R.array.weight_status);

            //方块数据
            List<ScheduleViewBean> scheduleViewBeans = ScheduleViewBeans(section, weightUnit, weightStatusArray);
            // On confirm the goal text is stored, the weight unit is reset to the preference and
            // an empty goal unit becomes "0" before updateUser runs.
            setWeightPopupWindow_body = new SetWeightPopupWindow_Body(getContext(), goal, weightUnit, weightGoalKg, getContext().getResources().getString(R.string.body_fat_scale_wifi_set_goal_title), user, ThemeUtils.getThemeColor(WifiSPbodyfat.getInstance().getThemeColor()), weightStatusArray, UnitUtil.weightUnitToString(weightUnit), max, defaultWeight, scheduleViewBeans, new SetWeightPopupWindow_Body.OnChangeListener() {
                @Override
                public void onChanged(String weight, String unitStr) {
                    user.setWieghtGoal("" + weight);
                    user.setWeightUnit(WifiSPbodyfat.getInstance().getWeightUnit() + "");
                    user.setWeightGoalUnit(unitStr.equals("") ? "0" : unitStr);
                    //数据库更新数据
                    updateUser(user);

                }
            });

            showPopup(fragment_height_tv, setWeightPopupWindow_body, Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 标准区间
     */
    private List<ScheduleViewBean> ScheduleViewBeans(float[] section, int unit, String[] weightStatusArray) {

        List<ScheduleViewBean> scheduleViewBeans = new ArrayList<>();
        ScheduleViewBean scheduleViewBean1 = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_one), weightStatusArray[0], AllUnitUtils.getWeightKgToOther(unit, "" + section[0], 1), section[0], AllUnitUtils.getWeightKgToOther(unit, "" + section[1], 1), section[1]);
        scheduleViewBeans.add(scheduleViewBean1);
        ScheduleViewBean scheduleViewBean2 = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_two), weightStatusArray[1], AllUnitUtils.getWeightKgToOther(unit, "" + section[1], 1), section[1], AllUnitUtils.getWeightKgToOther(unit, "" + section[2], 1), section[2]);
        scheduleViewBeans.add(scheduleViewBean2);
        ScheduleViewBean scheduleViewBean3 = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_three), weightStatusArray[2], AllUnitUtils.getWeightKgToOther(unit, "" + section[2], 1), section[2], AllUnitUtils.getWeightKgToOther(unit, "" + section[3], 1), section[3]);
        scheduleViewBeans.add(scheduleViewBean3);
        ScheduleViewBean scheduleViewBean4 = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_four), weightStatusArray[3], AllUnitUtils.getWeightKgToOther(unit, "" + section[3], 1), section[3], AllUnitUtils.getWeightKgToOther(unit, "" + section[4], 1), section[4]);
        scheduleViewBeans.add(scheduleViewBean4);
        return scheduleViewBeans;
    }


    /*
     * 打开相机相册部分
     */
    OpenPhotoDialog mOpenPhotoDialog;
    /**
     * Single permission list for the camera request; its first entry is also checked for a
     * rationale on denial.
     */
    private String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    //权限 请求码
    private final int PERMISSION = 101;
    /**
     * Request codes for the three activity results; they must differ so onActivityResult can tell
     * camera, gallery and crop apart.
     */
    private final int CAMERA_RETURN = 0x02;                            //相机返回
    private final int PHOTO_RETURN = 0x03;                            //相册返回
    private final int CROP_RETURN = 0x04;                            //裁剪返回
    private String PERMISSION_ACTIVITY_RECOGNITION = Manifest.permission.ACTIVITY_RECOGNITION;
    /**
     * Request code for activity recognition; the permission callbacks treat every other code as
     * the camera request.
     */
    private final int PERMISSIONREQUESTCODE = 113;


    /**
     * 创建存储路径
     */
    private void creatFile() {
        File externalCacheDir = getActivity().getExternalCacheDir();
        if (externalCacheDir != null) {
            workingPath = externalCacheDir.getAbsolutePath() + File.separator;
        }
        mImagePath = workingPath + "avatar.jpg";
    }

    /**
     * 显示打开相机、相册的dialog
     */
    private void showOpenPhotoDialog() {
        // The dialog is created once; any leftover avatar file is deleted so the next capture and
        // crop write a fresh file.
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(getActivity(), new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();//显示出来
        File file = new File(mImagePath);//创建File对象用于存储拍照的图片
        if (file.exists()) {
            file.delete();
        }//存在删除文件
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the camera request leads to an action here; granting activity recognition opens
        // nothing, so Google Fit needs another tap.
        if (requestCode != PERMISSIONREQUESTCODE) {
            openCamera();
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Activity-recognition denial: a toast says why while a rationale can still be shown, otherwise
        // offer the app settings page.
        if (requestCode == PERMISSIONREQUESTCODE) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PERMISSION_ACTIVITY_RECOGNITION)) {
                Toast.makeText(getActivity(), getString(R.string.body_fat_scale_wifi_premission_for_google_fit), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getActivity(), getString(R.string.warm_reminder_title), getString(R.string.body_fat_scale_wifi_open_premission_for_google_fit), new HintDataDialog.DialogListener() {

                    @Override
                    public void tvSucceedListener(View view) {
                        AppStart.startUseSetActivity(getActivity());
                    }

                    @Override
                    public void tvCancelListener(View view) {

                    }
                });
                mHintDataDialog.show();
            }
        } else {
            // Camera denial follows the same rule: a toast, or send the user to settings once a
            // rationale is no longer shown.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), CAMERA[0])) {
                Toast.makeText(getContext(), getContext().getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getContext(),
                        getContext().getString(R.string.warm_reminder_title), getContext().getString(R.string.open_camera_permission), new HintDataDialog.DialogListener() {

                    @Override
                    public void tvSucceedListener(View view) {
                        AppStart.startUseSetActivity(getContext());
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result must reach EasyPermissions, otherwise neither permission callback would ever
        // run.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 交给EasyPermissions处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * 选择相机或相册的监听
     */
    private class OpenPhotoListener implements OpenPhotoDialog.DialogListener {

        @Override
        public void onCancelListener(View view) {
            mOpenPhotoDialog.dismiss();
        }

        @Override
        public void onOpenPhotoListener(View view) {
            openPhoto();
            mOpenPhotoDialog.dismiss();
        }

        @Override
        public void onOpenCameraListener(View view) {
            initPermissions();
            mOpenPhotoDialog.dismiss();
        }
    }

    /**
     * 打开相机
     */
    private void openCamera() {
        // The capture is written to photoOutputUri, and the read grant flag lets the camera app
        // use that content URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);//将拍取的照片保存到指定URI
        startActivityForResult(intent, CAMERA_RETURN);
    }

    /**
     * 打开相册
     */
    private void openPhoto() {
        // Lets the user pick an existing image; its URI arrives in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PHOTO_RETURN);
    }

    /**
     * 裁减图片
     *
     * @param uri_input 输入
     */
    private void startPhotoZoom(Uri uri_input, int outSize) {
        // Builds the crop intent with mImagePath as destination and a square side of outSize, 200
        // here.
        Intent intent = PhotoUtils.startPhotoZoom(uri_input, mImagePath, outSize);
        startActivityForResult(intent, CROP_RETURN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the chain stops at that step with no upload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_RETURN://相机返回
                startPhotoZoom(photoOutputUri, 200);
                break;
            case PHOTO_RETURN://相册返回
                if (data != null) {
                    //得到图片的Uri
                    Uri uri = data.getData();
                    // A gallery result without data is skipped, so no crop starts.
                    startPhotoZoom(uri, 200);
                }
                break;
            case CROP_RETURN://裁剪返回
                // The crop has written mImagePath, which is now uploaded.
                updataAiLiyun();
                break;
        }
    }


    /**
     * 上传阿里云
     */
    private void updataAiLiyun() {
        // The object name is fixed before the thread starts so the success callback stores the
        // same name that was uploaded.
        showLoading();
        ossUploadHttpUtils = new OssUploadHttpUtils();
        mPhoto = newImagePath();
        //上传
        new Thread(new Runnable() {
            @Override
            public void run() {
                ossUploadHttpUtils.upAvatarOss(getActivity(), mPhoto, mImagePath, new OssUploadHttpUtils.OnOssListener() {

                    @Override
                    public void onSuccess(PutObjectRequest request) {
                        // The new photo name goes into user first; the handler message then sends
                        // the whole record through updateUser.
                        user.setPhoto(mPhoto);
                        mHandler.sendEmptyMessage(REFRESHIMAGE);
                    }

                    @Override
                    public void onFailed(PutObjectRequest request) {
                        // On failure the photo field keeps its old value and only a toast appears.
                        dismissLoading();
                        T.showShort(getActivity(), R.string.upload_failed_tips);
                    }

                    @Override
                    public void onUploading(Long currentSize, Long totalSize) {
                    }
                });
            }
        }).start();
    }


    /**
     * @return 返回上传到服务器的文件路径
     */
    private String newImagePath() {
        // Builds "Elink/", a six-digit year-month folder, then the current milliseconds plus
        // ".jpg"; Locale.US keeps the digits in ASCII whatever the device locale.
        long createTime = System.currentTimeMillis();
        Date date = new Date(createTime);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM", Locale.US);
        return "Elink/" + dateFormat.format(date) + "/" + createTime + ".jpg";
    }

    /**
     * In creation mode the record is only adopted and redrawn. Otherwise the server goes first:
     * code 200 adopts the record, saves it locally, redraws and broadcasts a family-list refresh;
     * any other code goes to the shared code handler without a local save; a network failure still
     * saves and redraws locally. Loading is dismissed on every path.
     */
    private void updateUser(User subUserId) {
        if (isCreat) {
            user = subUserId;
            setData();
            dismissLoading();
        } else {
            showLoading();
            HttpUtil.getHttpUtil().updateUser(subUserId, new HttpUtil.ResultCallback<UpdateSubUserBean>() {
                @Override
                public void onSuccess(UpdateSubUserBean subUserBean) {
                    if (subUserBean.getCode() == 200) {//成功
                        user = subUserId;
                        //更新数据库
                        DBHelper.getInstance().updateUser(subUserId);
                        setData();
                        //通知刷新家庭成员列表
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BroadcastConfig.REFRESH_FAMILY_LIST));
                    } else {
                        HttpCodeIm.getInstance().onCode(subUserBean.getCode());
                    }
                    dismissLoading();
                }

                @Override
                public void onFailed() {
                    DBHelper.getInstance().updateUser(subUserId);
                    setData();
                    dismissLoading();
                }
            });
        }
    }

    /**
     * A null record is ignored. The server must return code 200 with data; otherwise the code goes
     * to the shared handler and nothing is stored.
     */
    private void addUser(User subUserId) {
        if (subUserId == null) {
            return;
        }
        showLoading();
        //先存的到服务器 然后再去添加到数据库
        HttpUtil.getHttpUtil().addUser(subUserId, new HttpUtil.ResultCallback<SubUserDataBean>() {
            @Override
            public void onSuccess(SubUserDataBean subUserDataBean) {
                if (subUserDataBean.getCode() != 200 || subUserDataBean.getData() == null) {
                    HttpCodeIm.getInstance().onCode(subUserDataBean.getCode());
                    dismissLoading();
                    return;
                }
                //添加过后 返回subUserID 需要回填数据库
                DBHelper.getInstance().addUser(httpUsertoUser(subUserDataBean.getData()));
                //把回填的用户数据 设为当前用户
                if (isSelect) {
                    WifiSPbodyfat.getInstance().setDataSubUserId(subUserDataBean.getData().getSubUserId());
                }
                // Sync switched on while the member was unsaved was stored under id 0; it is
                // copied to the new id, then all id-0 data for this device is cleared.
                if (ISopenFitBit) {
                    SPThird.getInstance().saveIsOpenFitBit(subUserDataBean.getData().getSubUserId(), WifiSPbodyfat.getInstance().getDeviceeId(), SPThird.getInstance().IsOpenFitBit(0L, WifiSPbodyfat.getInstance().getDeviceeId()));
                }
                if (ISopenGfit) {
                    SPThird.getInstance().saveIsOpenHealthkit(subUserDataBean.getData().getSubUserId(), WifiSPbodyfat.getInstance().getDeviceeId(), SPThird.getInstance().IsOpenHealthkit(0L, WifiSPbodyfat.getInstance().getDeviceeId()));
                }
                SPThird.getInstance().clearZeroUserData(WifiSPbodyfat.getInstance().getDeviceeId());
                dismissLoading();
                // Closing the activity ends the add flow once the member is stored.
                getActivity().finish();

            }

            @Override
            public void onFailed() {
                dismissLoading();

            }

        });
    }

    /**
     * Copies the server fields into the fragment's own user and returns that same object, not a
     * new one; null data returns the record unchanged.
     */
    private User httpUsertoUser(HttpUser data) {
        if (data != null) {
            user.setSubUserId(data.getSubUserId());
            user.setAppUserId(data.getAppUserId());
            user.setNickname(data.getNickname());
            user.setPhoto(data.getPhoto());
            user.setSex(data.getSex());
            user.setBirthday(data.getBirthday());
            user.setHeight(data.getHeight());
            user.setWeight(data.getWeight());
            user.setHeightUnit(data.getHeightUnit());
            user.setWeightUnit(data.getWeightUnit());
            user.setCreateTime(data.getCreateTime());
            user.setRelation(data.getRelation());
            user.setUserFlag(data.getUserFlag());
            user.setWeightGoalUnit(WifiSPbodyfat.getInstance().getWeightUnit() + "");
            user.setWeightGoalUnit(data.getWeightGoalUnit());
            user.setWieghtGoal(data.getWeightGoal());
        }
        return user;
    }

    /**
     * Set when a sync screen is opened for a member with id 0, so addUser knows to move that sync
     * state to the new id.
     */
    private boolean ISopenGfit = false;
    private boolean ISopenFitBit = false;

    /**
     * 判断系统SDK版本，需要时申请运动识别权限后进入google fit
     */
    private void initPermissionGooleFit() {
        // From Android 10 the activity-recognition permission must be granted at runtime before
        // Google Fit opens; older versions open it directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!EasyPermissions.hasPermissions(getContext(), PERMISSION_ACTIVITY_RECOGNITION)) {
                EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.body_fat_scale_wifi_open_premission_for_google_fit), PERMISSIONREQUESTCODE, PERMISSION_ACTIVITY_RECOGNITION);
            } else {
                openGoogleFit();
            }
        } else {
            openGoogleFit();
        }
    }

    /**
     * 进入google fit
     */
    public void openGoogleFit() {
        Intent intent = new Intent(getContext(), HealthKitActivity.class);
        // A member not yet saved has sub-user id 0, so its sync state is kept under id 0 until
        // addUser moves it.
        if (user.getSubUserId() == 0L) {
            ISopenGfit = true;
        }
        // Passes the current Google Fit state for this member and device, the texts shown by the
        // screen, and the ids it stores its choice under.
        intent.putExtra("openhe_googlefit", SPThird.getInstance().IsOpenHealthkit(user.getSubUserId(), WifiSPbodyfat.getInstance().getDeviceeId()));
        intent.putExtra("error_tip", getString(R.string.body_fat_scale_wifi_logingooglefail));
        intent.putExtra("describe", getString(R.string.body_fat_scale_wifi_healthfit_tip));
        intent.putExtra("deviceid", WifiSPbodyfat.getInstance().getDeviceeId());
        intent.putExtra("subiD", user.getSubUserId());
        startActivity(intent);
    }

    /**
     * 进入FItBit
     */
    private void openFitBit() {
        // Same id-0 marking as Google Fit, so a Fitbit choice made during creation follows the new
        // member.
        if (user.getSubUserId() == 0L) {
            ISopenFitBit = true;
        }
        Intent intent = new Intent(getContext(), FitbitActivity.class);
        intent.putExtra("openhe_FITBIT", SPThird.getInstance().IsOpenFitBit(user.getSubUserId(), WifiSPbodyfat.getInstance().getDeviceeId()));
        intent.putExtra("describe", getString(R.string.body_fat_scale_wifi_fitbit_tip));
        intent.putExtra("deviceid", WifiSPbodyfat.getInstance().getDeviceeId());
        intent.putExtra("subiD", user.getSubUserId());
        startActivity(intent);
    }
}
