/*
 * Shows one body-fat-scale member's profile (avatar, nickname, birthday, gender, height and weight
 * goal) and edits each field through a popup or dialog whose callback writes into the held User
 * and passes it to updateUser. In create mode (iscreat true) edits stay local and only redraw the
 * view. A confirm button, enabled once height, birthday and nickname are filled, sends the member
 * to the server through addUser, stores the returned record and finishes the activity. In edit
 * mode each change goes to the server first, then to the local database, the view and a
 * family-list broadcast. Avatars are picked or shot, cropped, and uploaded on a worker thread, and
 * the handler message REFRESHIMAGE routes the new photo name back through updateUser.
 */
package zalvotia.net.modulebroadcastscale.Fragment;

import cn.net.zalvotia.modulebodyfatscale.Fragment.BaseFragment;
import zalvotia.net.modulebroadcastscale.R;
import com.normevik.modulebase.utils.FileProvider7;
import cn.net.zalvotia.modulebodyfatscale.Util.HttpUtil;
import zalvotia.net.modulebroadcastscale.Util.SPBroadCastBodyFat;
import cn.net.zalvotia.modulebodyfatscale.Util.Tools;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;
import cn.net.zalvotia.modulebodyfatscale.ble.HealthyStatusUtil;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that both the camera request (code PERMISSION) and
 * the activity-recognition request (code PERMISSIONREQUESTCODE) report back here. The raw system
 * result reaches them through onRequestPermissionsResult.
 */
public class UserInfoFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Permission set asked for before the camera opens; its first element is also the one checked
     * for a rationale when the request is denied.
     */
    private String[] CAMERA = {Manifest.permission.CAMERA};
    private HintDataDialog mHintDataDialog;
    /**
     * Request code for the camera permission; the permission callbacks treat every code other than
     * PERMISSIONREQUESTCODE as this camera request.
     */
    private final int PERMISSION = 101;
    /**
     * Set by creatFile to the external cache directory plus avatar.jpg, and turned into
     * photoOutputUri in initData.
     */
    private String mImagePath;
    private Uri photoOutputUri;
    private RoundBgTextView roundBgTextView;
    private TextView fragment_nickname_tv, fragment_birthday_tv, fragment_gender_tv,
            fragment_height_tv, fragment_goal_tv, fragment_model_tv, fragment_fitbit_tv,
            fragment_nickname_value, fragment_birthday_value, fragment_gender_value,
            fragment_height_value, fragment_goal_value, fragment_model_value;
    /**
     * The message "what" the upload thread posts after a successful avatar upload;
     * uiHandlerMessage matches it and saves the member.
     */
    private int REFRESHIMAGE = 0X1;
    private String mPhoto = "";//存放头像图片Uri
    private final int CAMERA_RETURN = 0X2;
    private final int PHOTO_RETURN = 0X3;
    private final int CROP_RETURN = 0X4;
    private TextView fragment_hkit_tv;
    /**
     * Requested only on Android Q and later in initPermissionGooleFit, and checked for a rationale
     * in onPermissionsDenied.
     */
    private String PERMISSION_ACTIVITY_RECOGNITION = "android.permission.ACTIVITY_RECOGNITION";//获取跑步的权限
    /**
     * Request code for activity recognition; a grant with this code opens nothing, so the sync
     * screen opens on the next tap of the entry.
     */
    private final int PERMISSIONREQUESTCODE = 0X71;
    private TextView tv_user_ok;
    /**
     * Last theme colour applied by chageIconColor; reused to tint the confirm button in setData
     * and the OK button of the nickname dialog.
     */
    private int mycolor;
    /**
     * True when the fragment creates a new member: the confirm button is shown and updateUser
     * keeps edits local instead of calling the server.
     */
    private boolean iscreat;
    private View view3;
    /**
     * Set when a sync screen is opened while the member has no server id yet (subUserId 0).
     * addUser then copies the switch stored under id 0 to the newly created id.
     */
    private boolean ISopenGfit = false;
    private boolean ISopenFitBit = false;
    /**
     * The member being shown and edited; every popup callback mutates this same object before
     * handing it to updateUser.
     */
    private User user;
    private SetHeightPopupWindow_Body setHeightPopupWindow;
    private SetBirthPopupWindow_Body setBirthPopupWindow;
    private SetSexPopupWindow_Body setSexPopupWindow;
    private SetWeightPopupWindow_Body setWeightPopupWindow_body;
    private MoveDataDialog moveDataDialog;

    /**
     * The framework's re-creation, after a rotation or a restored process: the member chosen for
     * the scale, as its host shows them.
     */
    public UserInfoFragment() {
        // Looks up the member whose id is stored as the data sub-user and opens it in edit mode.
        // When the lookup gives null, the other constructor substitutes a blank member.
        this(DBHelper.getInstance().findUserId(SPBroadCastBodyFat.getInstance().getDataSubUserId()), false);
    }

    /**
     * Sets the layout BaseFragment inflates, then fixes the member and the mode.
     */
    public UserInfoFragment(User user, boolean iscreat) {
        LayoutId = R.layout.fragment_bodyfat_broad_user;
        // A null member becomes a blank one whose text fields are empty strings, not nulls.
        // setData, showHeightSelect and initSelectDate call isEmpty on height, birthday and
        // nickname. Sex defaults to 1, mode type to 0, and the weight unit comes from the scale's
        // stored unit.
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
            this.user.setWeightUnit(SPBroadCastBodyFat.getInstance().getWeightUnit() + "");
            this.user.setWieghtGoal("");
            this.user.setWeightGoalUnit("");
            this.user.setRelation("");
        } else
            this.user = user;
        this.iscreat = iscreat;
    }
    /**
     * Created on the first avatar tap and reused afterwards; it is dismissed by its own listener
     * and again once the camera opens.
     */
    OpenPhotoDialog mOpenPhotoDialog;

    @Override
    protected void findView(View view) {
        roundBgTextView = view.findViewById(R.id.fragment_icon_iv);
        view3 = (View) view.findViewById(R.id.view3);
        fragment_nickname_tv = (TextView) view.findViewById(R.id.fragment_nickname_tv);
        fragment_birthday_tv = (TextView) view.findViewById(R.id.fragment_birthday_tv);
        fragment_gender_tv = (TextView) view.findViewById(R.id.fragment_gender_tv);
        fragment_height_tv = (TextView) view.findViewById(R.id.fragment_height_tv);
        fragment_goal_tv = (TextView) view.findViewById(R.id.fragment_goal_tv);
        fragment_model_tv = (TextView) view.findViewById(R.id.fragment_model_tv);
        fragment_fitbit_tv = (TextView) view.findViewById(R.id.fragment_fitbit_tv);
        // Only the Fitbit and health rows get their listener here; the avatar and the profile rows
        // are wired in setOnclicklistener.
        fragment_fitbit_tv.setOnClickListener(this);
        fragment_hkit_tv = (TextView) view.findViewById(R.id.fragment_hkit_tv);
        fragment_hkit_tv.setOnClickListener(this);
        fragment_nickname_value = (TextView) view.findViewById(R.id.fragment_nickname_value);
        fragment_birthday_value = (TextView) view.findViewById(R.id.fragment_birthday_value);
        fragment_gender_value = (TextView) view.findViewById(R.id.fragment_gender_value);
        fragment_height_value = (TextView) view.findViewById(R.id.fragment_height_value);
        fragment_goal_value = (TextView) view.findViewById(R.id.fragment_goal_value);
        fragment_model_value = (TextView) view.findViewById(R.id.fragment_model_value);
        fragment_fitbit_tv = (TextView) view.findViewById(R.id.fragment_fitbit_tv);
        // The confirm button exists only in create mode, so tv_user_ok stays null in edit mode. It
        // starts disabled with the unselected background until setData finds height, birthday and
        // nickname all non-empty.
        if (iscreat) {
            tv_user_ok = (TextView) view.findViewById(R.id.tv_user_ok);
            tv_user_ok.setVisibility(View.VISIBLE);
            tv_user_ok.setEnabled(false);
            tv_user_ok.setBackgroundResource(R.drawable.bg_btn_noselect);
            tv_user_ok.setOnClickListener(this);
        }
        // The stored theme index picks an entry of the theme colour array, so the index must lie
        // within that array. chageIconColor also records the colour in mycolor for later tinting.
        int themeColor = getResources().getIntArray(R.array.broad_body_fat_theme_color)[SPBroadCastBodyFat.getInstance().getThemeColor()];
        chageIconColor(themeColor);
        setOnclicklistener();
    }

    /**
     * Routes taps on the avatar and the six profile rows to this fragment; OnclickEvent then
     * dispatches them by view id.
     */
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
        // A failure while filling the views is only printed, so the cache path and the camera
        // output URI below are still prepared.
        try {
            setData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // creatFile must run first because it sets the mImagePath that the URI is built from.
        creatFile();
        photoOutputUri = FileProvider7.getUriForFile(getActivity(), new File(mImagePath));
    }

    /**
     * Dispatches a tap by view id. The measurement-mode row has no action, and each other row
     * opens its editor.
     */
    @Override
    protected void OnclickEvent(int id) {
        if (id == R.id.fragment_icon_iv) {//图像点击事件
            showOpenPhotoDialog();
        } else if (id == R.id.fragment_nickname_tv) {//昵称点击事件
            showMoveName();
        } else if (id == R.id.fragment_gender_tv) {//性别选择
            showSexSelect();
        } else if (id == R.id.fragment_height_tv) {//身高选择
            showHeightSelect();
        } else if (id == R.id.fragment_birthday_tv) {//生日选择
            initSelectDate();
        } else if (id == R.id.fragment_goal_tv) {//目标修改
            showWeight();
        } else if (id == R.id.fragment_model_tv) {//测量模式
        } else if (id == R.id.fragment_fitbit_tv) {//数据同步，和绑定第三方平台
            openFitBit();
        }else if (id == R.id.fragment_hkit_tv) {//数据同步，和绑定第三方平台
            initPermissionGooleFit();
        } else if (id == R.id.tv_user_ok) {//创建用户
            addUser(user);
        }
    }

    /**
     * Opens the camera at once when the permission is already held. Otherwise it asks for it, and
     * the answer arrives in onPermissionsGranted or onPermissionsDenied with code PERMISSION.
     */
    protected void initPermissions() {

        if (!EasyPermissions.hasPermissions(getContext(), CAMERA)) {
            EasyPermissions.requestPermissions(this, getContext().getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        } else {
            openCamera();
            if (null != mOpenPhotoDialog)
                mOpenPhotoDialog.dismiss();
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Runs after a successful avatar upload has already stored the new photo name in user.
        // updateUser then saves it locally or on the server, depending on the mode.
        if (msg.what == REFRESHIMAGE) {//刷新图像
            updateUser(user);
        }
    }

    @Override
    public void chageTheme(int mycolor) {
        chageIconColor(mycolor);
    }

    /**
     * Records the colour, paints the divider view3, and tints the left icons of the goal, mode,
     * Fitbit and health rows. The right-hand arrow drawables stay untinted.
     */
    private void chageIconColor(int mycolor) {
        this.mycolor = mycolor;
        view3.setBackgroundColor(mycolor);
        fragment_goal_tv.setCompoundDrawablesWithIntrinsicBounds(
                ChangeIconColorUtil.
                        getTintDrawable(getActivity(),
                                R.mipmap.bodyfat_scale_goal_ic,
                                mycolor),
                null,
                getActivity().getResources().getDrawable(R.drawable.arrow_next),
                null);
        fragment_model_tv.setCompoundDrawablesWithIntrinsicBounds(
                ChangeIconColorUtil.getTintDrawable(getActivity(),
                        R.mipmap.bodyfat_scale_mode_ic,
                        mycolor),
                null,
                getActivity().getResources()
                        .getDrawable(R.drawable.arrow_next),
                null);
        fragment_fitbit_tv.setCompoundDrawablesWithIntrinsicBounds(
                ChangeIconColorUtil.getTintDrawable(getActivity(),
                        R.mipmap.bodyfat_scale_fitbit_ic,
                        mycolor),
                null,
                getActivity()
                        .getResources()
                        .getDrawable(R.drawable.arrow_next),
                null);
        fragment_hkit_tv.setCompoundDrawablesWithIntrinsicBounds(
                ChangeIconColorUtil.getTintDrawable(getActivity(),
                        R.mipmap.bodyfat_scale_health_kit_ic,
                        mycolor),
                null,
                getActivity()
                        .getResources()
                        .getDrawable(R.drawable.arrow_next),
                null);
    }

    /**
     * Replaces the member without redrawing; call setData afterwards to show it.
     */
    public void setUser(User user) {
        this.user = user;
    }

    public void setData() throws Exception {
        // Does nothing while the member or the bound views are missing, so it can be called before
        // the views exist.
        if (user != null && fragment_nickname_value != null) {
            // A null relation is filled with the localized "other" label on the in-memory member
            // only.
            if (user.getRelation() == null) {
                user.setRelation(getContext().getResources().getString(R.string.relationship_other));
            }
            String bt ;
            // Draws the avatar at size 160 using the age derived from the birthday. If that
            // throws, it draws again with age 20, and with sex 1 when sex is null.
            try {
                bt = AvatarUtils.showAvatarNoFlash(getContext(), roundBgTextView, 160, user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
            } catch (Exception e) {
                bt = AvatarUtils.showAvatarNoFlash(getContext(), roundBgTextView, 160, user.getPhoto(), user.getSex() == null ? 1 : user.getSex(), 20);
            }
            // A non-null result from the avatar helper replaces the member's photo field.
            if (bt != null)
                user.setPhoto(bt);
            fragment_nickname_value.setText(user.getNickname());
            // An empty birthday or height shows the "not filled" tip. Both getters must return
            // non-null here, which the blank-member constructor ensures for new members.
            if (user.getBirthday().isEmpty()) {
                fragment_birthday_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
            } else {
                fragment_birthday_value.setText(user.getBirthday());
            }
            fragment_gender_value.setText(Tools.sextostr(getContext(), user.getSex()));
            if (user.getHeight().isEmpty()) {
                fragment_height_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
            } else {
                fragment_height_value.setText(user.getHeight() + " " + UnitUtil.heightUnittoString(user.getHeightUnit()));
            }
            // Shows the "not set" title when the goal is null, empty or "0", or when the goal unit
            // is null. Otherwise the unit string is parsed as an int for its label; a non-numeric
            // unit throws out of setData to its callers, which print it.
            fragment_goal_value.setText(user.getWieghtGoal() == null ||
                    user.getWieghtGoal().equals("0") ||
                    user.getWeightGoalUnit() == null
                    || user.getWieghtGoal().isEmpty() ? getActivity().getResources().getString(R.string.broadcast_fat_scale_goal_no_setting_title) : user.getWieghtGoal() + " " + UnitUtil.weightUnitToString(Integer.parseInt(user.getWeightGoalUnit())));
            // Enables and tints the confirm button once the three required fields are filled. The
            // button is never disabled again, because these fields can only be replaced, and an
            // empty nickname is refused.
            if (!user.getHeight().isEmpty() && !user.getBirthday().isEmpty() && !user.getNickname().isEmpty()) {
                if (tv_user_ok != null) {
                    tv_user_ok.setEnabled(true);
                    tv_user_ok.setBackground(ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green), mycolor));
                }

            }
        }
    }

    /**
     * Opens a text dialog pre-filled with the current nickname. A non-empty answer is stored and
     * saved through updateUser; an empty one shows a tip and keeps the old name.
     */
    private void showMoveName() {
        MoveDataDialogFragment.
                newInstance().setTitle(getString(R.string.nickname), null).
                setOk("", 0, ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green), mycolor))
                .setContent(user.getNickname(), "", InputType.TYPE_CLASS_TEXT)
                .setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvSucceedListener(View view, String content) {
                        if (!content.isEmpty()) {
                            if (moveDataDialog != null)
                                moveDataDialog.dismiss();
                            user.setNickname(content);
                            updateUser(user);
                        } else {
                            cn.net.zalvotia.modulebodyfatscale.Util.T.showShort(getContext(), getResources().getString(R.string.nickname_not_input_tips));
                        }
                    }

                    @Override
                    public void tvCancelListener(View view) {

                    }
                })
                .show(getFragmentManager());
    }


    /**
     * The birthday popup is built once and reused; later taps re-seed it with the current
     * birthday, or the fixed default when none is set. Its callback stores the chosen date and
     * saves the member. Like the other popups, it is anchored to the height row.
     */
    private void initSelectDate() {
        if (setBirthPopupWindow == null) {
            setBirthPopupWindow = new SetBirthPopupWindow_Body(
                    getActivity(),
                    user.getBirthday().isEmpty() ? "1992-06-15" : user.getBirthday(),
                    getActivity().getResources().getString(R.string.birthday),
                    ThemeUtils.getThemeColor(SPBroadCastBodyFat.getInstance().getThemeColor()),
                    new SetBirthPopupWindow_Body.OnBirthChangeListener() {
                        @Override
                        public void onBirthChanged(final String s) {
                            user.setBirthday(s);
                            updateUser(user);
                        }
                    });
        } else
            setBirthPopupWindow.initData(user.getBirthday().isEmpty() ? "1992-06-15" : user.getBirthday());
        showPopup(fragment_height_tv, setBirthPopupWindow, Gravity.CENTER);
    }

    /**
     * Rebuilt on every tap and seeded with the current height and unit code, or "170" and "0" when
     * empty. The callback turns the chosen unit label back into its int code, stores it on the
     * member and in the scale preferences, then saves.
     */
    private void showHeightSelect() {
        setHeightPopupWindow = new SetHeightPopupWindow_Body(getActivity(),
                new SetHeightPopupWindow_Body.OnChangeListener() {
                    @Override
                    public void onChanged(String height, String unit) {
                        user.setHeight(height);
                        user.setHeightUnit(UnitUtil.heightUnittoInt(unit) + "");
                        SPBroadCastBodyFat.getInstance().setHeight(height, unit);
                        updateUser(user);
                    }

                    @Override
                    public void onCancel() {

                    }
                }
                , user.getHeight().isEmpty() ? "170" : user.getHeight(),
                user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit(),
                getActivity().getResources().getString(R.string.height), "", ThemeUtils.getThemeColor(SPBroadCastBodyFat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setHeightPopupWindow, Gravity.CENTER);
    }

    /**
     * Rebuilt on every tap with the current sex; the chosen value is stored and saved through
     * updateUser.
     */
    private void showSexSelect() {
        setSexPopupWindow = new SetSexPopupWindow_Body(getActivity(),
                user.getSex(),
                new SetSexPopupWindow_Body.OnSexChangedListener() {
                    @Override
                    public void onSexListener(int sex) {
                        user.setSex(sex);
                        updateUser(user);
                    }
                },
                getActivity().getResources().getString(R.string.gender), ThemeUtils.getThemeColor(SPBroadCastBodyFat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setSexPopupWindow, Gravity.CENTER);
    }


    /**
     * Builds the goal-weight popup from the member's height, sex and goal, converted between the
     * goal unit, kilograms and the scale's display unit. Any exception while preparing it is
     * printed, and the popup is then not shown.
     */
    private void showWeight() {
        try {
            // A null or empty goal unit, or one containing a double quote, is replaced by the
            // scale's current weight unit before it is parsed below.
            if (user.getWeightGoalUnit() == null || user.getWeightGoalUnit().contains("\"") || user.getWeightGoalUnit().isEmpty()) {
                user.setWeightGoalUnit(SPBroadCastBodyFat.getInstance().getWeightUnit() + "");
            }
            //获取标准体重
            String sd;
            // A height of "0" or "0.0" counts as missing. Otherwise the standard weight for this
            // sex and height is converted to the goal unit with one decimal, and it becomes the
            // default goal.
            if (user.getHeight() != null && !user.getHeight().isEmpty() && !user.getHeight().equals("0.0") && !user.getHeight().equals("0")) {
                sd = UnitUtil.KgtoOther(HealthyStatusUtil.getStandardsWeight_kg(user.getSex(), user.getHeight(), user.getHeightUnit()), Integer.parseInt(user.getWeightGoalUnit()), 1);
            } else {
                sd = "50";
            }
            // mkg stays in the goal unit. se below is the same goal in kilograms, and the popup
            // receives both values.
            String mkg = user.getWieghtGoal() == null || user.getWieghtGoal().isEmpty() ? sd : user.getWieghtGoal();//目标体重
            int weightUnit = SPBroadCastBodyFat.getInstance().getWeightUnit();//当前单位
            String bid = user.getWeightGoalUnit() == null ? "0" : user.getWeightGoalUnit();//当前用户的单位，是否被修改
            float se;//目标体重
            try {
                // The goal text and its unit code are turned into kilograms; a parse failure falls
                // back to 50 kg.
                se = UnitUtil.getKg(mkg, Integer.valueOf(bid));
            } catch (Exception e) {
                e.printStackTrace();
                se = 50;
            }

            // The goal and the slider limit are converted into the scale's display unit, which may
            // differ from the unit the goal was saved in.
            float personWeight = UnitUtil.KgtoOther_float(se, weightUnit);//目标体重
            // Fallback slider maximum of 180 kg in the display unit, used when the standard
            // section is not available.
            float max = UnitUtil.KgtoOther_float(180, weightUnit);//滑轮最大值
            // Standard weight bounds for this height, with height "170" and unit "0" used when the
            // member has none.
            float[] floats = StandardHealthUtil.getInstance().getWeightStandardSection(Integer.valueOf(user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit()), user.getHeight().isEmpty() ? "170" : user.getHeight(), 1);
            // The fifth bound becomes the slider maximum only when exactly five bounds come back.
            // ScheduleViewBeans still reads all five, so a null result throws there and is caught
            // below.
            float maxKg = floats != null && floats.length == 5 ? UnitUtil.KgtoOther_float(floats[4], weightUnit) : max;
            String[] progressBeans = getContext().getResources().getStringArray(R.array.broad_body_fat_weight_status);
            setWeightPopupWindow_body = new SetWeightPopupWindow_Body(getContext(), mkg, weightUnit,
                    se, getContext().getResources().getString(R.string.broad_set_goals),
                    user,
                    ThemeUtils.getThemeColor(SPBroadCastBodyFat.getInstance().getThemeColor()), progressBeans, UnitUtil.weightUnitToString(weightUnit),
                    maxKg, personWeight, ScheduleViewBeans(floats, weightUnit, progressBeans), new SetWeightPopupWindow_Body.OnChangeListener() {
                @Override
                public void onChanged(String weight, String unit) {
                    // Stores the chosen goal, records the scale's current unit as the member's
                    // weight unit, and maps an empty goal unit to "0" before saving.
                    user.setWieghtGoal("" + weight);
                    user.setWeightUnit(SPBroadCastBodyFat.getInstance().getWeightUnit() + "");
                    user.setWeightGoalUnit(unit.equals("") ? "0" : unit);
                    updateUser(user);
                }
            });
            showPopup(fragment_height_tv, setWeightPopupWindow_body, Gravity.BOTTOM);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns five ascending bounds into four coloured bands: band i runs from floats[i] to
     * floats[i+1] and is labelled s[i]. For example, bounds {a,b,c,d,e} give the bands a–b, b–c,
     * c–d and d–e. Each bound is passed both as display-unit text with one decimal and as the raw
     * kilogram float, so floats needs five entries and s four.
     */
    private List<ScheduleViewBean> ScheduleViewBeans(float[] floats, int weightUnit, String[] s) {
        List<ScheduleViewBean> beans = new ArrayList<>();
        beans.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_one)
                , s[0], AllUnitUtils.getWeightKgToOther(weightUnit, floats[0] + "", 1), floats[0],
                AllUnitUtils.getWeightKgToOther(weightUnit, floats[1] + "", 1), floats[1]));
        beans.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_two)
                , s[1], AllUnitUtils.getWeightKgToOther(weightUnit, floats[1] + "", 1), floats[1],
                AllUnitUtils.getWeightKgToOther(weightUnit, floats[2] + "", 1), floats[2]));
        beans.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_three)
                , s[2], AllUnitUtils.getWeightKgToOther(weightUnit, floats[2] + "", 1), floats[2],
                AllUnitUtils.getWeightKgToOther(weightUnit, floats[3] + "", 1), floats[3]));
        beans.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_four)
                , s[3], AllUnitUtils.getWeightKgToOther(weightUnit, floats[3] + "", 1), floats[3],
                AllUnitUtils.getWeightKgToOther(weightUnit, floats[4] + "", 1), floats[4]));
        return beans;
    }


    /**
     * The camera output path is the app's external cache directory, a separator, and the fixed
     * name avatar.jpg.
     */
    private void creatFile() {
        File file = getActivity().getExternalCacheDir();
        if (file != null) {
            workingPath = file.getAbsolutePath() + File.separator;
        }
        mImagePath = workingPath + "avatar.jpg";
    }

    private String workingPath;

    /**
     * The photo-source dialog is created on first use and shown again on later taps.
     */
    private void showOpenPhotoDialog() {
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(getActivity(), new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();
    }

    /**
     * Closes the dialog after each choice. The gallery opens straight away, while the camera goes
     * through the permission check first.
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

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        if (requestCode == PERMISSIONREQUESTCODE) {

        } else {
            openCamera();
            if (null != mOpenPhotoDialog)
                mOpenPhotoDialog.dismiss();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSIONREQUESTCODE) {
            // While the system will still show a rationale a toast says why it is needed.
            // Otherwise it counts as permanently denied, and the dialog's confirm button calls
            // AppStart.startUseSetActivity.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PERMISSION_ACTIVITY_RECOGNITION)) {
                Toast.makeText(getActivity(), getString(R.string.broad_premission_for_google_fit), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getActivity(), getString(R.string.warm_reminder_title), getString(R.string.broad_open_premission_for_google_fit), new HintDataDialog.DialogListener() {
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
            // The camera branch mirrors the one above, using CAMERA[0] for the rationale check and
            // the camera message in both the toast and the dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), CAMERA[0])) {
                Toast.makeText(getContext(), getContext().getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getContext(), getContext().getString(R.string.warm_reminder_title), getContext().getString(R.string.open_camera_permission), new HintDataDialog.DialogListener() {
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The fragment's own handling runs first; EasyPermissions then maps the result onto
        // onPermissionsGranted or onPermissionsDenied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Opens the gallery for a single image, compressed at quality 60 and cropped to a square under
     * a circular mask with rotation disabled. The cropped path of each result is uploaded.
     */
    private void openPhoto() {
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

    /**
     * Same picker settings as openPhoto, but the image comes from the camera; each cropped result
     * is uploaded the same way.
     */
    private void openCamera() {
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

    private OssUploadHttpUtils ossUploadHttpUtils;

    /**
     * Shows the loading indicator and uploads the file on a new thread. On success the remote name
     * becomes the member's photo and REFRESHIMAGE is posted, so the save runs through the handler.
     * On failure the loading indicator is dismissed and a toast is shown.
     */
    private void updataAiLiyun(String path) {
        showLoading();
        // The remote name is fixed before the thread starts, so the success callback stores
        // exactly the name that was uploaded.
        final String photo = newImagePath();
        // A fresh uploader replaces the field on each upload.
        ossUploadHttpUtils = new OssUploadHttpUtils();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上传图像
                ossUploadHttpUtils.upAvatarOss(getActivity(), photo, path, new OssUploadHttpUtils.OnOssListener() {
                    @Override
                    public void onSuccess(PutObjectRequest request) {
                        user.setPhoto(photo);
                        mHandler.sendEmptyMessage(REFRESHIMAGE);
                    }

                    @Override
                    public void onFailed(PutObjectRequest request) {
                        dismissLoading();
                        cn.net.zalvotia.modulebodyfatscale.Util.T.showShort(getActivity(), R.string.upload_failed_tips);
                    }

                    @Override
                    public void onUploading(Long currentSize, Long totalSize) {

                    }
                });

            }
        }).start();
    }

    /**
     * Builds the remote object name from a fixed prefix, a month folder in yyyyMM form, and the
     * current epoch milliseconds with a .jpg extension. The US locale keeps the digits ASCII.
     */
    private String newImagePath() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyyMM", Locale.US);
        String sTime = TimeFormat.format(date);
        return "Elink" + "/" + sTime + "/" + now + ".jpg";
    }


    /**
     * In create mode the member is adopted and redrawn locally, and any loading indicator is
     * closed. In edit mode it is sent to the server; on code 200 it is adopted, saved to the
     * database and redrawn, and REFRESH_FAMILY_LIST is broadcast so family lists reload.
     */
    private void updateUser(User user) {
        if (iscreat) {
            this.user = user;
            try {
                setData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Also closes the indicator that an avatar upload opened, because the upload reaches
            // this method through the handler.
            dismissLoading();
        } else {
            showLoading();
            HttpUtil.getHttpUtil().updateUser(user, new HttpUtil.ResultCallback<UpdateSubUserBean>() {

                @Override
                public void onSuccess(UpdateSubUserBean dataBean) {
                    if (dataBean.getCode() == 200) {
                        UserInfoFragment.this.user = user;
                        DBHelper.getInstance().updateUser(user);
                        try {
                            setData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(BroadcastConfig.REFRESH_FAMILY_LIST));
                    } else {
                        // Non-200 codes are handed to the shared code handler, and the database is
                        // left unchanged.
                        HttpCodeIm.getInstance().onCode(dataBean.getCode());
                    }
                    dismissLoading();
                }

                @Override
                public void onFailed() {
                    // On a network failure the change is still written to the local database and
                    // shown, although the server did not receive it.
                    DBHelper.getInstance().updateUser(user);
                    try {
                        setData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dismissLoading();
                }
            });
        }

    }

    /**
     * Sends the new member to the server. A success needs code 200 with data. The returned record
     * is merged into user and inserted locally, its id becomes the data sub-user, and the activity
     * finishes; otherwise the screen stays open.
     */
    private void addUser(final User user) {
        if (user == null) {
            return;
        }
        showLoading();
        HttpUtil.getHttpUtil().addUser(user, new HttpUtil.ResultCallback<SubUserDataBean>() {

            @Override
            public void onSuccess(SubUserDataBean dataBean) {
                if (dataBean.getCode() != 200 || dataBean.getData() == null) {
                    HttpCodeIm.getInstance().onCode(dataBean.getCode());
                    dismissLoading();
                    return;
                }
                DBHelper.getInstance().addUser(httpUsertoUser(dataBean.getData()));
                SPBroadCastBodyFat.getInstance().setDataSubUserId(dataBean.getData().getSubUserId());

                if (ISopenFitBit) {//表示打开了fibit的同步,给用户打开
                    // Copies the Fitbit switch recorded under id 0 for this device onto the new
                    // member's id.
                    SPThird.getInstance().saveIsOpenFitBit(dataBean.getData().getSubUserId(),
                            SPBroadCastBodyFat.getInstance().getDeviceeId(),
                            SPThird.getInstance().IsOpenFitBit(0L, SPBroadCastBodyFat.getInstance().getDeviceeId()));
                }
                if (ISopenGfit) {
                    // The same copy for the health-sync switch.
                    SPThird.getInstance().saveIsOpenHealthkit(dataBean.getData().getSubUserId(),
                            SPBroadCastBodyFat.getInstance().getDeviceeId(),
                            SPThird.getInstance().IsOpenHealthkit(0L, SPBroadCastBodyFat.getInstance().getDeviceeId()));
                }
                // Clears the id-0 entries for this device once they have been copied.
                SPThird.getInstance().clearZeroUserData(SPBroadCastBodyFat.getInstance().getDeviceeId());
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
     * Copies the server's fields onto the held member object rather than a new one, and returns
     * it. Null data returns the member unchanged.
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
            // The goal unit is set twice; the server's value from the next line is the one kept.
            user.setWeightGoalUnit(SPBroadCastBodyFat.getInstance().getWeightUnit() + "");
            user.setWeightGoalUnit(data.getWeightGoalUnit());
            user.setWieghtGoal(data.getWeightGoal());
        }
        return user;
    }


    /**
     * Third 相关跳入代码
     **/
    /*判断权限是否允许，允许就跳入设置，不允许则去重新申请权限*/
    private void initPermissionGooleFit() {
        // From Android Q on, the activity-recognition permission is needed before the health
        // screen opens. On older versions the screen opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!EasyPermissions.hasPermissions(getContext(), PERMISSION_ACTIVITY_RECOGNITION)) {
                EasyPermissions.requestPermissions(getActivity(),
                        getResources().getString(R.string.broad_open_premission_for_google_fit)
                        , PERMISSIONREQUESTCODE, PERMISSION_ACTIVITY_RECOGNITION);
            } else {
                openGoogleFit();
            }
        } else {
            openGoogleFit();
        }
    }

    /**
     * Passes the stored health-sync switch for this member and device, the texts, the device id
     * and the sub-user id. A member without a server id (0) raises ISopenGfit so that addUser
     * later carries the switch over.
     */
    public void openGoogleFit() {
        Intent intent = new Intent(getContext(), HealthKitActivity.class);
        if (user.getSubUserId() == 0L) {
            ISopenGfit = true;
        }
        intent.putExtra("openhe_googlefit", SPThird.getInstance().IsOpenHealthkit(user.getSubUserId(), SPBroadCastBodyFat.getInstance().getDeviceeId()));
        intent.putExtra("error_tip", getString(R.string.broad_body_fat_logingooglefail));//错误的描述
        intent.putExtra("describe", getString(R.string.broad_body_fat_healthfit_tip));
        intent.putExtra("deviceid", SPBroadCastBodyFat.getInstance().getDeviceeId());
        intent.putExtra("subiD", user.getSubUserId());
        startActivity(intent);
    }


    /**
     * Mirrors openGoogleFit for Fitbit, without an error text. A member with id 0 raises
     * ISopenFitBit for the same hand-over in addUser.
     */
    private void openFitBit() {
        if (user.getSubUserId() == 0L) {
            ISopenFitBit = true;
        }
        Intent intent = new Intent(getContext(), FitbitActivity.class);
        intent.putExtra("openhe_FITBIT", SPThird.getInstance().IsOpenFitBit(user.getSubUserId(), SPBroadCastBodyFat.getInstance().getDeviceeId()));
        intent.putExtra("describe", getString(R.string.broad_body_fat_fitbit_tip));
        intent.putExtra("deviceid", SPBroadCastBodyFat.getInstance().getDeviceeId());
        intent.putExtra("subiD", user.getSubUserId());
        startActivity(intent);
    }

}
