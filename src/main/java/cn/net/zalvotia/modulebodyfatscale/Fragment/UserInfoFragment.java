/*
 * Shows and edits one family member's profile for a body-fat scale: avatar, nickname, birthday,
 * sex, height, goal weight and measurement mode, and opens the Fitbit and Google Fit screens for
 * that member. Each edit goes through a popup or dialog whose callback changes the shared user
 * object in place and hands it to updateUser, which either only redraws (create mode) or sends the
 * change to the server, writes the local database and redraws through setData. In create mode
 * nothing is saved until the finish button calls addUser, which stores the server's record, moves
 * third-party settings kept under sub-user id 0 to the new id and closes the activity. Avatars are
 * picked or shot, cropped square, uploaded on a worker thread and applied through a handler
 * message.
 */
package cn.net.zalvotia.modulebodyfatscale.Fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.net.zalvotia.modulebodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.HttpUtil;
import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;
import cn.net.zalvotia.modulebodyfatscale.Util.T;
import cn.net.zalvotia.modulebodyfatscale.Util.Tools;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;
import cn.net.zalvotia.modulebodyfatscale.View.SetModePopupWindow_Body;
import cn.net.zalvotia.modulebodyfatscale.ble.HealthyStatusUtil;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.solretro.moduleview.ThemeUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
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
import com.normevik.modulebase.utils.GlideEngine;
import com.normevik.modulebase.utils.StandardHealthUtil;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.RoundBgTextView;
import com.normevik.modulethird.activity.FitbitActivity;
import com.normevik.modulethird.activity.HealthKitActivity;
import com.normevik.modulethird.utils.SPThird;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class UserInfoFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    private RoundBgTextView roundBgTextView;
    private TextView fragment_nickname_tv, fragment_birthday_tv, fragment_gender_tv, fragment_height_tv, fragment_goal_tv;
    private TextView fragment_model_tv;
    private View view3;
    private MoveDataDialog moveDataDialog;
    private SetBirthPopupWindow_Body setBirthPopupWindow;
    private SetHeightPopupWindow_Body setHeightPopupWindow;
    private SetWeightPopupWindow_Body setWeightPopupWindow_body;
    private SetModePopupWindow_Body setModePopupWindow_body;
    private SetSexPopupWindow_Body setSexPopupWindow;

    private String[] CAMERA = {Manifest.permission.CAMERA}; //打开相机的权限
    /**
     * Request code for the camera permission; onPermissionsGranted and onPermissionsDenied treat
     * every code other than PERMISSIONREQUESTCODE as this camera request.
     */
    private final int PERMISSION = 101;//打开相机权限的返回码
    private HintDataDialog mHintDataDialog;
    OpenPhotoDialog mOpenPhotoDialog;
    /**
     * The message code with which a finished avatar upload reaches uiHandlerMessage, so that
     * updateUser is run from the handler rather than from the upload thread.
     */
    private int REFRESHIMAGE = 1;
    /**
     * The member being shown; every popup callback changes this object in place and then passes it
     * to updateUser, so the display, the database row and the server request all work on the same
     * instance.
     */
    private User user;
    private TextView tv_user_ok;//完成
    private OssUploadHttpUtils ossUploadHttpUtils;
    /**
     * isCreat puts the screen in create mode: the finish button is shown and edits stay in memory
     * until addUser; isselect makes the newly created member the selected sub-user.
     */
    private boolean isCreat;
    private boolean isselect;
    private String PERMISSION_ACTIVITY_RECOGNITION = Manifest.permission.ACTIVITY_RECOGNITION;//android 10以上谷歌健身的权限

    private final int PERMISSIONREQUESTCODE = 113;//谷歌健身的返回码

    /**
     * Theme colour kept by chageIconColor; later used to tint the enabled finish button and the
     * nickname dialog's confirm button.
     */
    private int mycolor;
    /**
     * Set when a third-party screen is opened for a member whose sub-user id is still 0; addUser
     * then copies the setting stored under id 0 to the id the server returns.
     */
    private boolean ISopenGfit = false, ISopenFitBit = false;//当新增的时候，打开第三方的标记
    private TextView fragment_nickname_value, fragment_birthday_value, fragment_gender_value, fragment_height_value, fragment_goal_value,
            fragment_model_value, fragment_fitbit_tv, fragment_hkit_tv;


    /**
     * The framework's re-creation, after a rotation or a restored process: the member chosen for
     * the scale, as its host shows them.
     */
    public UserInfoFragment() {
        // The stored sub-user id is looked up in the database; if that lookup gives null, the
        // other constructor builds a blank member as for a new one.
        this(DBHelper.getInstance().findUserId(SPbodyfat.getInstance().getDataSubUserId()), false, false);
    }

    /**
     * A null user starts a new member whose text fields are empty strings rather than null,
     * because setData and the popups call isEmpty on nickname, birthday, height and height unit;
     * sex starts at 1, mode at 0 and the weight unit at the stored preference.
     */
    public UserInfoFragment(User user, boolean isCreat, boolean isselect) {
        LayoutId = R.layout.fragment_user;
        if (user == null) {//新建用户
            this.user = new User();
            this.user.setNickname("");
            this.user.setBirthday("");
            this.user.setSex(1);
            this.user.setHeight("");
            this.user.setHeightUnit("");
            this.user.setModeType(0);
            this.user.setWeight("");
            this.user.setPhoto("");
            this.user.setWeightUnit(SPbodyfat.getInstance().getWeightUnit() + "");
            this.user.setWieghtGoal("");
            this.user.setWeightGoalUnit("");
            this.user.setRelation("");
        } else {
            this.user = user;//用户
        }
        this.isCreat = isCreat;//是否是新增
        this.isselect = isselect;//是否选中成员
    }

    /**
     * Binds the row views and click handlers, then applies the theme tint before any click can
     * happen, so mycolor is set before any dialog uses it.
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
        fragment_birthday_value = view.findViewById(R.id.fragment_birthday_value);
        fragment_gender_value = view.findViewById(R.id.fragment_gender_value);
        fragment_height_value = view.findViewById(R.id.fragment_height_value);
        fragment_goal_value = view.findViewById(R.id.fragment_goal_value);
        fragment_model_value = view.findViewById(R.id.fragment_model_value);
        fragment_fitbit_tv = view.findViewById(R.id.fragment_fitbit_tv);
        // The finish button exists only in create mode; it starts disabled with the grey
        // background and is enabled later by setData once the required fields are filled.
        if (isCreat) {
            tv_user_ok = view.findViewById(R.id.tv_user_ok);
            tv_user_ok.setVisibility(View.VISIBLE);
            tv_user_ok.setEnabled(false);
            tv_user_ok.setBackgroundResource(R.drawable.bg_btn_noselect);
            tv_user_ok.setOnClickListener(this);
        }
        // The stored theme index selects an entry of the theme_color array; that colour, not the
        // index, is passed on.
        chageIconColor(getResources().getIntArray(R.array.theme_color)[SPbodyfat.getInstance().getThemeColor()]);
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

    @Override
    protected void initData() {
        setData();
    }

    /**
     * One dispatcher for all rows; the Fitbit, Google Fit and finish ids are tested in separate
     * ifs, but the ids differ, so a click runs at most one action.
     */
    @Override
    protected void OnclickEvent(int id) {
        if (id == R.id.fragment_icon_iv) {//头像上传
            showOpenPhotoDialog();
        } else if (id == R.id.fragment_nickname_tv) {//昵称更改
            showMoveName();
        } else if (id == R.id.fragment_gender_tv) {//性别选择
            showSexSelect();
        } else if (id == R.id.fragment_height_tv) {//身高选择
            showHeightSelect();
        } else if (id == R.id.fragment_birthday_tv) {//生日选择
            initSelectDate();
        } else if (id == R.id.fragment_goal_tv) {//目标体重
            showWeight();
        } else if (id == R.id.fragment_model_tv) {//模式选择
            showMode();
        }
        if (id == R.id.fragment_fitbit_tv) {//打开fitbit
            openFitBit();
        }
        if (id == R.id.fragment_hkit_tv) {//打开goolehealthkit
            initPermissionGooleFit();
        }
        if (id == R.id.tv_user_ok) {//完成
            addUser(user);
        }
    }

    /**
     * Without the camera permission it is requested with code PERMISSION, and the answer comes
     * back through onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied; with
     * the permission the camera opens at once and the photo dialog is closed.
     */
    protected void initPermissions() {//相机
        if (!EasyPermissions.hasPermissions(getContext(), CAMERA)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.open_camera_permission),
                    PERMISSION, CAMERA);
        } else {
            openCamera();
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Reached after a successful upload has already put the new object key into user.photo;
        // updateUser redraws the avatar and, outside create mode, saves the new path.
        if (msg.what == REFRESHIMAGE) {
            updateUser(user);
        }
    }

    @Override
    public void chageTheme(int position) {
        chageIconColor(position);
    }

    /**
     * Tints the divider and the left icons of four rows with the given colour, while the right
     * arrow drawable keeps its own colour.
     */
    private void chageIconColor(int color) {
        mycolor = color;
        view3.setBackgroundColor(color);
        fragment_goal_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_goal_ic,
                color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_model_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_mode_ic,
                color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_fitbit_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_fitbit_ic,
                color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_hkit_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_health_kit_ic,
                color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
    }

    /**
     * Only replaces the reference; nothing is redrawn until setData is called.
     */
    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Copies the member into the value views; before findView has run the views are null and the
     * method does nothing, so it is safe to call from initData and from every update callback.
     */
    public void setData() {
        if (user != null && null != fragment_nickname_value) {//更新用户数据
            //关系
            if (user.getRelation() == null)
                user.setRelation(getContext().getResources().getString(R.string.relationship_other));
            //更新头像
            String path = null;
            // Draws the avatar at size 160 from photo, sex and age; any exception leaves path null
            // and the stored photo unchanged, and a non-null path replaces the stored photo.
            try {
                path = AvatarUtils.showAvatarNoFlash(getContext(), roundBgTextView, 160, user.getPhoto(), user.getSex(),
                        TimeUtils.getAge(user.getBirthday()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (path != null)
                user.setPhoto(path);

            fragment_nickname_value.setText(user.getNickname());
            //生日
            if (user.getBirthday().isEmpty())
                fragment_birthday_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
            else
                fragment_birthday_value.setText(user.getBirthday());
            //性别
            fragment_gender_value.setText(Tools.sextostr(getContext(), user.getSex()));
            //身高
            if (user.getHeight().isEmpty())
                fragment_height_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
            else
                fragment_height_value.setText(user.getHeight() + " " + UnitUtil.heightUnittoString(user.getHeightUnit()));
            //目标体重
            if (user.getWieghtGoal() == null || user.getWieghtGoal().equals("0") || user.getWeightGoalUnit() == null || user.getWieghtGoal().isEmpty())
                fragment_goal_value.setText(getActivity().getResources().getString(R.string.body_fat_scale_not_set));
            else
                fragment_goal_value.setText(user.getWieghtGoal() + " " + UnitUtil.weightUnitToString(Integer.parseInt(user.getWeightGoalUnit())));
            //测量模式
            fragment_model_value.setText(Tools.modeltoString(getActivity(), user.getModeType()));

            // The finish button is enabled once nickname, birthday and height are all non-empty;
            // nothing here disables it again if a field later becomes empty.
            if (!user.getHeight().isEmpty() && !user.getBirthday().isEmpty() && !user.getNickname().isEmpty()) {
                if (tv_user_ok != null) {
                    tv_user_ok.setEnabled(true);
                    tv_user_ok.setBackground(ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green), mycolor));
                }
            }
        }
    }

    //昵称
    private void showMoveName() {//修改昵称
        // An empty nickname only shows a toast and changes nothing; any other text becomes the
        // nickname and goes through updateUser.
        MoveDataDialogFragment.newInstance().setTitle(getString(R.string.nickname), null)
                .setOk("", 0, ChangeIconColorUtil.getTintDrawable(getResources().
                        getDrawable(R.drawable.bg_btn_green), mycolor))
                .setContent(user.getNickname(), "", 1)
                .setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvSucceedListener(View dialog, String content) {
                        if (!content.isEmpty()) {
                            if (moveDataDialog != null) {
                                moveDataDialog.dismiss();
                            }
                            user.setNickname(content);
                            updateUser(user);
                        } else {
                            T.showShort(getContext(), getResources().getString(R.string.nickname_not_input_tips));
                        }
                    }

                    @Override
                    public void tvCancelListener(View dialog) {

                    }
                }).show(getFragmentManager());
    }


    /**
     * The birthday popup is built once and reused; later opens only reload the start date through
     * initData, using "1992-06-15" while the birthday is empty. Like the other popups it is
     * anchored on the height row.
     */
    private void initSelectDate() {//生日
        if (setBirthPopupWindow == null) {
            setBirthPopupWindow = new SetBirthPopupWindow_Body(getActivity(), user.getBirthday().isEmpty() ? "1992-06-15" : user.getBirthday(),
                    getActivity().getResources().getString(R.string.birthday_txt),
                    ThemeUtils.getThemeColor(SPbodyfat.getInstance().getThemeColor()), new SetBirthPopupWindow_Body.OnBirthChangeListener() {
                @Override
                public void onBirthChanged(String year) {
                    user.setBirthday(year);
                    updateUser(user);
                }
            });
        } else {
            setBirthPopupWindow.initData(user.getBirthday().isEmpty() ? "1992-06-15" : user.getBirthday());
        }
        showPopup(fragment_height_tv, setBirthPopupWindow, Gravity.CENTER);
    }

    /**
     * A fresh height popup is built on every open, starting at "170" with unit "0" when nothing is
     * set.
     */
    private void showHeightSelect() {//身高
        setHeightPopupWindow = new SetHeightPopupWindow_Body(getActivity(), new SetHeightPopupWindow_Body.OnChangeListener() {
            @Override
            public void onChanged(String height, String heightUnit) {
                // The member keeps the unit as the numeric string from heightUnittoInt, while the
                // preference store receives the unit string exactly as the popup returned it.
                user.setHeight(height);
                user.setHeightUnit(UnitUtil.heightUnittoInt(heightUnit) + "");
                SPbodyfat.getInstance().setHeight(height, heightUnit);
                updateUser(user);
            }

            @Override
            public void onCancel() {

            }
        },
                user.getHeight().isEmpty() ? "170" : user.getHeight(), user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit(),
                getActivity().getResources().getString(R.string.height), "",
                ThemeUtils.getThemeColor(SPbodyfat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setHeightPopupWindow, Gravity.CENTER);
    }


    /**
     * A fresh sex popup is built on each open from the current sex; the chosen value goes straight
     * to updateUser.
     */
    private void showSexSelect() {//性别
        setSexPopupWindow = new SetSexPopupWindow_Body(getActivity(), user.getSex(), new SetSexPopupWindow_Body.OnSexChangedListener() {
            @Override
            public void onSexListener(int sex) {
                user.setSex(sex);
                updateUser(user);
            }
        }, getActivity().getResources().getString(R.string.gender),
                ThemeUtils.getThemeColor(SPbodyfat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setSexPopupWindow, Gravity.CENTER);
    }


    /**
     * Works out the popup's start value, its maximum and its band scale; any exception, such as a
     * non-numeric unit or a band array that is null or shorter than five, is caught below and the
     * popup is simply not shown.
     */
    private void showWeight() {//目标体重
        try {
            // A null, empty or quote-containing goal unit is replaced by the current weight unit
            // before it is parsed as an int below.
            if (user.getWeightGoalUnit() == null || user.getWeightGoalUnit().contains("\"") || user.getWeightGoalUnit().isEmpty()) {
                user.setWeightGoalUnit(SPbodyfat.getInstance().getWeightUnit() + "");//如果体重单位不对，先设置成当前单位
            }

            // Start value order: "50" by default, replaced by the standard weight for sex and
            // height (computed in kg, converted to the goal unit, one decimal) when a usable
            // height exists, and replaced again by a saved goal when one exists. Example: no saved
            // goal and height "0" leave "50".
            String weightGoal = "50";//默认50kg
            if (user.getHeight() != null && !user.getHeight().isEmpty() && !user.getHeight().equals("0.0") && !user.getHeight().equals("0"))//不等于空，不等于0.0
            {
                weightGoal = UnitUtil.KgtoOther(HealthyStatusUtil.getStandardsWeight_kg(user.getSex(), user.getHeight(),
                        user.getHeightUnit()), Integer.parseInt(user.getWeightGoalUnit()), 1);
            }

            if ((user.getWieghtGoal() != null && !user.getWieghtGoal().isEmpty()))//如果不等于空
                weightGoal = user.getWieghtGoal();


            String unit = "0";
            if (user.getWeightGoalUnit() != null)
                unit = user.getWeightGoalUnit();
            int chageUnit = SPbodyfat.getInstance().getWeightUnit();

            float weight_goal = 50f;
            try {
                // The start value is turned into kg using its own unit, then into the current
                // display unit below; if the kg conversion throws, 50 kg is used.
                weight_goal = UnitUtil.getKg(weightGoal, Integer.valueOf(unit));//先转换成KG，再转成当前单位
            } catch (Exception e) {
                e.printStackTrace();
            }

            float weight_goal_txt = UnitUtil.KgtoOther_float(weight_goal, chageUnit);

            //根据KG 获取当前单位的值
            float weight_max = UnitUtil.KgtoOther_float(180, chageUnit);
            // A new user without a height gets the height popup's defaults, 170 cm.
            float[] floats = StandardHealthUtil.getInstance().getWeightStandardSection(Integer.valueOf(user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit()),
                    user.getHeight().isEmpty() ? "170" : user.getHeight(), 1);//单位为KG
            if (floats != null) {
                if (floats != null && floats.length == 5) {
                    weight_max = UnitUtil.KgtoOther_float(floats[4], chageUnit);
                }
            }
            // The first four labels of this array name the four bands built by ScheduleViewBeans.
            String[] weight_txt = getContext().getResources().getStringArray(R.array.weight_status);//标准区域

            setWeightPopupWindow_body = new SetWeightPopupWindow_Body(getContext(), weightGoal, chageUnit, weight_goal, getContext().
                    getResources().getString(R.string.body_fat_scale_not_set), user,
                    ThemeUtils.getThemeColor(SPbodyfat.getInstance().getThemeColor()),
                    weight_txt, UnitUtil.weightUnitToString(chageUnit), weight_max, weight_goal_txt,
                    ScheduleViewBeans(floats, chageUnit, weight_txt), new SetWeightPopupWindow_Body.OnChangeListener() {
                @Override
                public void onChanged(String weight, String weightUnit) {
                    // The goal is stored in the unit the popup reports, "0" when it reports an
                    // empty string, and the member's weight unit is set to the current preference
                    // at the same time.
                    user.setWieghtGoal(weight + "");
                    user.setWeightUnit(SPbodyfat.getInstance().getWeightUnit() + "");
                    user.setWeightGoalUnit(weightUnit.equals("") ? "0" : weightUnit);
                    updateUser(user);
                }
            });
            showPopup(fragment_height_tv, setWeightPopupWindow_body, Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns five ascending boundaries in kg into four coloured bands: band i runs from floats[i]
     * to floats[i+1] and is labelled weight_txt[i]. Each bound is kept both as a one-decimal text
     * in the display unit and as the raw kg value, so floats needs at least five entries and
     * weight_txt at least four.
     */
    private List<ScheduleViewBean> ScheduleViewBeans(float[] floats, int chageUnit, String[] weight_txt) {
        List<ScheduleViewBean> scheduleViewBeans = new ArrayList<>();
        ScheduleViewBean scheduleViewBean = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_one), weight_txt[0],
                AllUnitUtils.getWeightKgToOther(chageUnit, floats[0] + "", 1),
                floats[0], AllUnitUtils.getWeightKgToOther(chageUnit, floats[1] + "", 1),
                floats[1]);
        scheduleViewBeans.add(scheduleViewBean);


        scheduleViewBean = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_two), weight_txt[1],
                AllUnitUtils.getWeightKgToOther(chageUnit, floats[1] + "", 1),
                floats[1], AllUnitUtils.getWeightKgToOther(chageUnit, floats[2] + "", 1),
                floats[2]);
        scheduleViewBeans.add(scheduleViewBean);


        scheduleViewBean = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_three), weight_txt[2],
                AllUnitUtils.getWeightKgToOther(chageUnit, floats[2] + "", 1),
                floats[2], AllUnitUtils.getWeightKgToOther(chageUnit, floats[3] + "", 1),
                floats[3]);
        scheduleViewBeans.add(scheduleViewBean);


        scheduleViewBean = new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_four), weight_txt[3],
                AllUnitUtils.getWeightKgToOther(chageUnit, floats[3] + "", 1),
                floats[3], AllUnitUtils.getWeightKgToOther(chageUnit, floats[4] + "", 1),
                floats[4]);
        scheduleViewBeans.add(scheduleViewBean);
        return scheduleViewBeans;
    }

    /**
     * The mode popup is built once, with the mode at first open, and reused on later opens; the
     * chosen mode goes through updateUser.
     */
    private void showMode() {//测量模式
        if (setModePopupWindow_body == null) {
            setModePopupWindow_body = new SetModePopupWindow_Body(getActivity(), user.getModeType(),
                    getActivity().getResources().getString(R.string.body_fat_scale_mode_title), new SetModePopupWindow_Body.OnChangeListener() {
                @Override
                public void onChanged(int mode) {
                    user.setModeType(mode);
                    updateUser(user);
                }
            });
        }
        showPopup(fragment_height_tv, setModePopupWindow_body, Gravity.BOTTOM);
    }

    /**
     * Each choice dismisses the shared photo dialog after acting; the camera choice opens the
     * camera directly, without the permission check in initPermissions.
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
            openCamera();
            mOpenPhotoDialog.dismiss();
        }
    }

    /**
     * The dialog is created on first use and shown again on later taps.
     */
    private void showOpenPhotoDialog() {
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(getActivity(), new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();
    }

    /**
     * Every code other than the Google Fit one is taken as the camera request and opens the
     * camera; a granted Google Fit permission does nothing here, so the user taps the row again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode != PERMISSIONREQUESTCODE) {
            openCamera();
            if (mOpenPhotoDialog != null)
                mOpenPhotoDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        // When a rationale may still be shown, a toast says why it is needed. Otherwise the system
        // will not prompt any more, so a dialog offers the app settings screen instead.
        if (requestCode == PERMISSIONREQUESTCODE) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PERMISSION_ACTIVITY_RECOGNITION)) {
                Toast.makeText(getActivity(), getString(R.string.premission_for_google_fit), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getActivity(), getString(R.string.warm_reminder_title),
                        getString(R.string.open_premission_for_google_fit),
                        new HintDataDialog.DialogListener() {
                            @Override
                            public void tvSucceedListener(View dialog) {
                                AppStart.startUseSetActivity(getActivity());
                            }

                            @Override
                            public void tvCancelListener(View dialog) {
                            }
                        });
                mHintDataDialog.show();
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), CAMERA[0])) {
                Toast.makeText(getContext(), getContext().getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getContext(), getContext().getString(R.string.warm_reminder_title),
                        getContext().getString(R.string.open_camera_permission),
                        new HintDataDialog.DialogListener() {

                            @Override
                            public void tvSucceedListener(View dialog) {
                                AppStart.startUseSetActivity(getContext());
                            }

                            @Override
                            public void tvCancelListener(View dialog) {
                            }
                        });
                mHintDataDialog.show();
            }
        }
    }

    /**
     * Hands the system result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied on this fragment.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    private void openPhoto() {
        // Opens the gallery for one image, compressed at quality 60 and cropped to a square with a
        // circular overlay, rotation off; each result's cropped path is uploaded.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .selectionMode(PictureConfig.SINGLE)
                .isCompress(true)
                .compressQuality(60)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .circleDimmedLayer(true)
                .rotateEnabled(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            updataAiLiyun(media.getCutPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void openCamera() {
        // Same selection, compression and crop settings as the gallery, but the image comes from
        // the camera.
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .isWeChatStyle(true)
                .selectionMode(PictureConfig.SINGLE)
                .isCompress(true)
                .compressQuality(60)
                .isEnableCrop(true)
                .withAspectRatio(1, 1)
                .circleDimmedLayer(true)
                .rotateEnabled(false)
                .imageEngine(GlideEngine.createGlideEngine())
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        for (LocalMedia media : result) {
                            updataAiLiyun(media.getCutPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Shows the loading state, then uploads the cropped file on a new thread under a fresh object
     * key; on success the key becomes the member's photo and REFRESHIMAGE is posted, on failure
     * loading ends with a toast.
     */
    private void updataAiLiyun(final String imgPath) {
        showLoading();

        // The key is made before the thread starts so that the success callback stores exactly the
        // key that was uploaded.
        final String photo = newImagePath();
        ossUploadHttpUtils = new OssUploadHttpUtils();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ossUploadHttpUtils.upAvatarOss(getActivity(), photo, imgPath, new OssUploadHttpUtils.OnOssListener() {
                    @Override
                    public void onSuccess(PutObjectRequest putObjectRequest) {
                        user.setPhoto(photo);
                        mHandler.sendEmptyMessage(REFRESHIMAGE);
                    }

                    @Override
                    public void onFailed(PutObjectRequest putObjectRequest) {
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
     * 创建一个图片路径
     */
    private String newImagePath() {
        // The key is a folder "Elink/" plus the current year and month, then the current time in
        // milliseconds with ".jpg"; Locale.US keeps the folder digits ASCII whatever the device
        // language.
        long page = System.currentTimeMillis();
        Date date = new Date(page);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMM", Locale.US);
        String path = ("Elink/") + format.format(date) + "/" + page + ".jpg";
        return path;
    }

    /**
     * In create mode the change stays in memory and is only redrawn; otherwise it is sent to the
     * server. Code 200 adopts it, writes the database, redraws and broadcasts REFRESH_FAMILY_LIST;
     * another code goes to HttpCodeIm with database and display untouched; a request failure still
     * writes the database and redraws, but sends no broadcast.
     */
    private void updateUser(final User userDataBean) {

        if (isCreat) {
            user = userDataBean;
            setData();
            // Also ends the loading state that an avatar upload started, since create mode makes
            // no request of its own.
            dismissLoading();
        } else {
            showLoading();
            HttpUtil.getHttpUtil().updateUser(userDataBean, new HttpUtil.ResultCallback<UpdateSubUserBean>() {
                @Override
                public void onSuccess(UpdateSubUserBean data) {
                    if (data.getCode() == 200) {
                        user = userDataBean;
                        DBHelper.getInstance().updateUser(userDataBean);
                        setData();
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BroadcastConfig.REFRESH_FAMILY_LIST));
                    } else {
                        HttpCodeIm.getInstance().onCode(data.getCode());
                    }
                    dismissLoading();
                }

                @Override
                public void onFailed() {
                    DBHelper.getInstance().updateUser(userDataBean);
                    setData();
                    dismissLoading();
                }
            });
        }
    }


    /**
     * Creates the member on the server; a non-200 code or missing data ends with HttpCodeIm and no
     * local change. On success the returned record is stored, optionally selected, third-party
     * flags saved under id 0 for this device are copied to the new id, the id-0 entries are
     * cleared and the activity finishes.
     */
    private void addUser(User userDataBean) {
        if (userDataBean == null) return;
        showLoading();
        HttpUtil.getHttpUtil().addUser(userDataBean, new HttpUtil.ResultCallback<SubUserDataBean>() {
            @Override
            public void onSuccess(SubUserDataBean data) {
                if (data.getCode() != 200 || data.getData() == null) {
                    HttpCodeIm.getInstance().onCode(data.getCode());
                    dismissLoading();
                    return;
                }
                // httpUsertoUser fills the fragment's own member object, so that object is what
                // gets stored and now carries the server's sub-user id.
                DBHelper.getInstance().addUser(httpUsertoUser(data.getData()));
                if (isselect) {
                    SPbodyfat.getInstance().setDataSubUserId(data.getData().getSubUserId());
                }
                if (ISopenFitBit) {
                    //在我的模块创建对应用户，并且打开的是fitbit
                    SPThird.getInstance().saveIsOpenFitBit(data.getData().getSubUserId(), SPbodyfat.getInstance().getDeviceeId(),
                            SPThird.getInstance().IsOpenFitBit(0L, SPbodyfat.getInstance().getDeviceeId()));//保存原来的，新设备
                }
                if (ISopenGfit) {
                    //在我的模块中，创建该用户，并且打开googlehealthkit
                    SPThird.getInstance().saveIsOpenHealthkit(data.getData().getSubUserId(), SPbodyfat.getInstance().getDeviceeId(),
                            SPThird.getInstance().IsOpenHealthkit(0L, SPbodyfat.getInstance().getDeviceeId()));
                }
                // Clears the id-0 third-party data for this device whether or not either flag was
                // set.
                SPThird.getInstance().clearZeroUserData(SPbodyfat.getInstance().getDeviceeId());
                dismissLoading();
                getActivity().finish();
            }

            @Override
            public void onFailed() {
                dismissLoading();
            }
        });

    }

    /**
     * Copies the server record's fields onto the fragment's own member and returns that same
     * object; null input returns the member unchanged.
     */
    private User httpUsertoUser(HttpUser datumBean) {
        if (datumBean != null) {
            user.setSubUserId(datumBean.getSubUserId());
            user.setAppUserId(datumBean.getAppUserId());
            user.setNickname(datumBean.getNickname());
            user.setPhoto(datumBean.getPhoto());
            user.setSex(datumBean.getSex());
            user.setBirthday(datumBean.getBirthday());
            user.setHeight(datumBean.getHeight());
            user.setWeight(datumBean.getWeight());
            user.setHeightUnit(datumBean.getHeightUnit());
            user.setWeightUnit(datumBean.getWeightUnit());
            user.setCreateTime(datumBean.getCreateTime());
            user.setRelation(datumBean.getRelation());
            user.setUserFlag(datumBean.getUserFlag());
            user.setWeightGoalUnit(SPbodyfat.getInstance().getWeightUnit() + "");
            user.setWeightGoalUnit(datumBean.getWeightGoalUnit());
            user.setWieghtGoal(datumBean.getWeightGoal());
        }
        return user;
    }


    private void initPermissionGooleFit() {

        // From SDK 29 the activity-recognition permission must be granted at runtime; it is
        // requested with code PERMISSIONREQUESTCODE, and Google Fit opens only when it is already
        // held. Older versions open Google Fit directly.
        if (Build.VERSION.SDK_INT >= 29) {//安卓10 以上需要动态申请Acticity权限
            if (!EasyPermissions.hasPermissions(getContext(), PERMISSION_ACTIVITY_RECOGNITION)) {//没有权限
                EasyPermissions.requestPermissions(getActivity(),
                        getResources().getString(R.string.open_premission_for_google_fit), PERMISSIONREQUESTCODE,
                        PERMISSION_ACTIVITY_RECOGNITION);
            } else {
                openGoogleFit();
            }
        } else {
            openGoogleFit();
        }
    }

    /**
     * 打开GOOGLEFIT
     */
    public void openGoogleFit() {
        // A sub-user id of 0 marks a member not yet saved, so the flag tells addUser to move the
        // setting later; the screen receives the current on/off state stored for this member and
        // device.
        Intent intent = new Intent(getContext(), HealthKitActivity.class);
        if (user.getSubUserId() == 0L)
            ISopenGfit = true;//打开新增标记
        intent.putExtra("openhe_googlefit",
                SPThird.getInstance().IsOpenHealthkit(user.getSubUserId(), SPbodyfat.getInstance().getDeviceeId()));//打开数据为当前用户打开的状态数据。
        intent.putExtra("error_tip", getString(R.string.body_fat_logingooglefail));
        intent.putExtra("describe", getString(R.string.body_fat_healthfit_tip));
        intent.putExtra("deviceid", SPbodyfat.getInstance().getDeviceeId());//设备id
        intent.putExtra("subiD", user.getSubUserId());//用户id，新建的用户为0
        startActivity(intent);
    }

    private void openFitBit() {
        // Same scheme as openGoogleFit: id 0 sets the new-member flag, and the Fitbit screen
        // receives the state stored for this member and device.
        if (user.getSubUserId() == 0L)
            ISopenFitBit = true;
        Intent intent = new Intent(getContext(), FitbitActivity.class);
        intent.putExtra("openhe_FITBIT", SPThird.getInstance().IsOpenFitBit(user.getSubUserId(), SPbodyfat.getInstance().getDeviceeId()));
        intent.putExtra("describe", getString(R.string.body_fat_fitbit_tip));
        intent.putExtra("deviceid", SPbodyfat.getInstance().getDeviceeId());//设备id
        intent.putExtra("subiD", user.getSubUserId());//用户id
        startActivity(intent);
    }

}
