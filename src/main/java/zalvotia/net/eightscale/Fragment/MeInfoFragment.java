/*
 * Shows and edits one scale user's profile (nickname, avatar, birthday, sex, height and goal
 * weight), and in create mode gathers those fields for a new sub-user. Each row's click opens a
 * dialog or popup whose callback writes into the shared user object and then calls updateUser. In
 * create mode updateUser only redraws through setData; otherwise it posts the change to the
 * server, stores it locally and redraws. The avatar goes from camera or gallery through a crop
 * into one cache file, is uploaded to OSS, and the success comes back through the handler to
 * updateUser. setIscreat has to run before findView and initData, and initData before any editing,
 * since it loads the user, device and image path the editors read.
 */
package zalvotia.net.eightscale.Fragment;

import zalvotia.net.eightscale.Interface.ToRefreshActivity;
import zalvotia.net.eightscale.R;
import zalvotia.net.eightscale.SPEightbodyfat;
import com.normevik.modulebase.utils.FileProvider7;
import cn.net.zalvotia.modulebodyfatscale.ble.HealthyStatusUtil;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;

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

import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.solretro.moduleview.ThemeUtils;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.DeleteSubUserBean;
import com.normevik.httplib.app.bean.HttpUser;
import com.normevik.httplib.app.bean.SubUserDataBean;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.httplib.app.user.SubUserHttpUtils;
import com.normevik.httplib.oss.OssUploadHttpUtils;
import com.normevik.modulebase.bodyfatView.ScheduleViewBean;
import com.normevik.modulebase.bodyfatView.SetBirthPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetHeightPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetSexPopupWindow_Body;
import com.normevik.modulebase.bodyfatView.SetWeightPopupWindow_Body;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MoveDataDialogFragment;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AllUnitUtils;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.ChangeIconColorUtil;
import com.normevik.modulebase.utils.PhotoUtils;
import com.normevik.modulebase.utils.SP;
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
 * Also receives EasyPermissions results for two requests: the camera (code 101) and activity
 * recognition (code 11).
 */
public  class MeInfoFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {


    /**
     * A new instance is made for every avatar upload in updataAiLiyun.
     */
    private OssUploadHttpUtils ossUploadHttpUtils;//阿里云上传工具
    /**
     * Created on first use by updateUser, addUser or DelUser and then reused.
     */
    private SubUserHttpUtils mSubUserHttpUtils;//请求工具
    /**
     * Read from SP in initData and sent with every sub-user request.
     */
    private long appid;//登录的userid
    private String token;//token
    /**
     * Loaded in initData. showWeight reads its getUnit1() as the display unit, so it must be found
     * before the goal popup opens.
     */
    private Device mDevice;//从数据库查找设备信息
    /**
     * Every editor changes this object in place before saving. In create mode it is the blank user
     * made by setIscreat.
     */
    private User user;//正在操作的用户
    /**
     * Set through setToRefreshActivity. DelUser notifies it after a delete and skips the notice
     * when it is null.
     */
    private ToRefreshActivity toRefreshActivity;
    OpenPhotoDialog mOpenPhotoDialog;
    /**
     * FileProvider uri for mImagePath, built once in initData and handed to the camera as its
     * output target.
     */
    private Uri photoOutputUri; //输出文件
    /**
     * Capture file in the external cache directory. The camera writes it, the crop writes into it
     * and the upload reads it.
     */
    private String mImagePath;//拍照上传路径
    private SetBirthPopupWindow_Body setBirthPopupWindow;//生日选择框
    private SetSexPopupWindow_Body setSexPopupWindow;//性别选择框
    private SetHeightPopupWindow_Body setHeightPopupWindow;//身高选择框
    private SetWeightPopupWindow_Body setWeightPopupWindow_body; //目标体重选择框

    /**
     * 头像
     */
    private RoundBgTextView roundBgTextView;
    /**
     * Third-party link rows, tinted by chageIconColor and opened by openFitBit and
     * initPermissionGooleFit.
     */
    private TextView fragment_fitbit_tv;
    private TextView fragment_hkit_tv;
    /**
     * 昵称
     */
    private TextView fragment_nickname_tv;
    /**
     * 生日
     */
    private TextView fragment_birthday_tv;
    /**
     * 性别
     */
    private TextView fragment_gender_tv;
    /**
     * 身高
     */
    private TextView fragment_height_tv;
    /**
     * 目标体重
     */
    private TextView fragment_goal_tv;
    /**
     * 昵称的值
     */
    private TextView fragment_nickname_value;
    /**
     * 生日的值
     */
    private TextView fragment_birthday_value;
    /**
     * 性别的值
     */
    private TextView fragment_gender_value;
    /**
     * 身高的值
     */
    private TextView fragment_height_value;
    /**
     * 目标体重的值
     */
    private TextView fragment_goal_value;
    /**
     * 完成创建用户
     */
    private TextView tv_user_ok;
    /**
     * Divider line that chageIconColor fills with the theme color.
     */
    private View view3;
    /**
     * Current theme color. findView sets it from the saved theme index and chageIconColor replaces
     * it; it also tints the OK button and the nickname dialog's confirm button.
     */
    private  int mycolor;
    /**
     * 是否是创建用户
     */
    private boolean iscreat;
    /**
     * External cache directory path with a trailing separator, filled by creatFile.
     */
    private String workingPath;
    /**
     * Message code posted after a successful avatar upload; uiHandlerMessage matches it to save
     * the new photo.
     */
    private int REFREIMAGE=1;
    /**
     * Object key of the avatar being uploaded. newImagePath builds it, and it is copied to the
     * user only on success.
     */
    private String mPhoto="";//阿里云图片路径

    /**
     * Only chooses the layout resource; views are looked up later in findView.
     */
    public MeInfoFragment() {
        LayoutId = R.layout.fragment_eight_me_info;
    }

    /**
     * Turns on create mode. It should run before findView, which shows the OK button, and before
     * initData, which keeps this blank user because user is no longer null. String fields start
     * empty rather than null so the isEmpty checks in setData and the pickers work, and sex starts
     * at 1, which setData shows as male.
     */
    public void setIscreat(boolean iscreat) {
        this.iscreat = iscreat;
        if (iscreat){
             user = new User();
            user.setNickname("");
            user.setBirthday("");
            user.setSex(1);
            user.setHeight("");
            user.setHeightUnit("");
            user.setWeight("");
            user.setPhoto("");
            user.setWeightUnit("");
            user.setWieghtGoal("");
            user.setWeightGoalUnit("");
            user.setRelation("");
        }
    }

    /**
     * 初始化视图
     */
    @Override
    protected void findView(View view) {
        roundBgTextView = (RoundBgTextView) view.findViewById(R.id.fragment_icon_iv);
        view3 = (View) view.findViewById(R.id.view3);
        fragment_nickname_tv = (TextView) view.findViewById(R.id.fragment_nickname_tv);
        fragment_birthday_tv = (TextView) view.findViewById(R.id.fragment_birthday_tv);
        fragment_gender_tv = (TextView) view.findViewById(R.id.fragment_gender_tv);
        fragment_height_tv = (TextView) view.findViewById(R.id.fragment_height_tv);
        fragment_goal_tv = (TextView) view.findViewById(R.id.fragment_goal_tv);
        fragment_fitbit_tv = (TextView) view.findViewById(R.id.fragment_fitbit_tv);
        fragment_fitbit_tv.setOnClickListener(this);
        fragment_hkit_tv = (TextView) view.findViewById(R.id.fragment_hkit_tv);
        fragment_hkit_tv.setOnClickListener(this);
        fragment_nickname_value = (TextView) view.findViewById(R.id.fragment_nickname_value);
        fragment_birthday_value = (TextView) view.findViewById(R.id.fragment_birthday_value);
        fragment_gender_value = (TextView) view.findViewById(R.id.fragment_gender_value);
        fragment_height_value = (TextView) view.findViewById(R.id.fragment_height_value);
        fragment_goal_value = (TextView) view.findViewById(R.id.fragment_goal_value);
        fragment_fitbit_tv = (TextView) view.findViewById(R.id.fragment_fitbit_tv);

        // In create mode the OK button starts disabled and grey. setData enables it once nickname,
        // birthday and height are all filled.
        if (iscreat) {
            tv_user_ok = (TextView) view.findViewById(R.id.tv_user_ok);
            tv_user_ok.setVisibility(View.VISIBLE);
            tv_user_ok.setEnabled(false);
            tv_user_ok.setBackgroundResource(R.drawable.bg_btn_noselect);
            tv_user_ok.setOnClickListener(this);//创建完成
        }
        // The saved theme index selects one entry of the theme_color array; for example, index 2
        // picks the third color.
        int[] colors = getResources().getIntArray(R.array.theme_color);
         mycolor = colors[SPEightbodyfat.getInstance().getThemeColor()];
        chageIconColor(mycolor);
        setOnclicklistener();
    }

    private void setOnclicklistener() {
        roundBgTextView.setOnClickListener(this);
        fragment_nickname_tv.setOnClickListener(this);
        fragment_birthday_tv.setOnClickListener(this);
        fragment_gender_tv.setOnClickListener(this);
        fragment_height_tv.setOnClickListener(this);
        fragment_goal_tv.setOnClickListener(this);
    }

    /**
     * Tints the divider and the goal, Fitbit and health icons with color and keeps the plain arrow
     * on the right. It also stores color for buttons drawn later.
     */
    private void chageIconColor(int color){
        mycolor = color;
        view3.setBackgroundColor(color);
        fragment_goal_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_goal_ic, color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_fitbit_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_fitbit_ic, color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);
        fragment_hkit_tv.setCompoundDrawablesWithIntrinsicBounds(ChangeIconColorUtil.getTintDrawable(getActivity(), R.mipmap.bodyfat_scale_health_kit_ic, color), null, getActivity().getResources().getDrawable(R.drawable.arrow_next), null);

    }
    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // Order matters here. The id and token are needed by later requests. creatFile must set
        // mImagePath before the FileProvider uri is built from it. setData comes last so it sees
        // the loaded user.
        this.appid= SP.getInstance().getAppUserId();
        this.token= SP.getInstance().getToken();
        mDevice = DBHelper.getInstance().findDevice(SPEightbodyfat.getInstance().getDeviceeId());
        // When setIscreat has already made a blank user, the database lookup of the current
        // sub-user is skipped.
        if(user==null){
            user= DBHelper.getInstance().findUserId(SPEightbodyfat.getInstance().getCurrenSubUserId());
        }
        creatFile();
        photoOutputUri =FileProvider7.getUriForFile(getActivity(),new File(mImagePath));//拍照的路径
        setData();
    }

    /**
     * Copies the user into the views. It returns at once when there is no user or the views are
     * not looked up yet, so an early call does nothing.
     */
    public void setData(){
        if(user ==null || fragment_nickname_value==null){
            return;
        }
        String url = null;
        // A null relation is replaced on the user object itself with the localized "other" text.
        if(null==user.getRelation()){
            user.setRelation(getContext().getResources().getString(R.string.relationship_other));
        }
        // AvatarUtils draws the avatar at size 170 from photo, sex and age. Any exception is only
        // printed, and a non-null returned url replaces the stored photo.
        try {
            url = AvatarUtils.showAvatarNoFlash(getContext(),   roundBgTextView, 170,
                    user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (url != null) {
            user.setPhoto(url);
        }
        fragment_nickname_value.setText(user.getNickname() );
        // An empty birthday or height shows the not-filled hint instead of a blank value.
        if(user.getBirthday().isEmpty()){
            fragment_birthday_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
        }else {
            fragment_birthday_value.setText(user.getBirthday());
        }
        // Sex code 1 shows male; every other code shows female.
        fragment_gender_value.setText( user.getSex()==1?getResources().getString(R.string.male):getResources().getString(R.string.female));
        if(user.getHeight().isEmpty()){
            fragment_height_value.setText(getResources().getString(R.string.personal_information_not_fill_tips));
        }else {
            // Height is shown with its unit text. For example, height "170" with unit "0" becomes
            // "170 " followed by UnitUtil's text for unit "0".
            fragment_height_value.setText(user.getHeight() + " " + UnitUtil.heightUnittoString(user.getHeightUnit()));
        }
        // Shows the goal title when the goal is null, empty or "0", or its unit is null.
        // Otherwise, for example goal "60" with unit "1", it shows "60 " plus the text for weight
        // unit 1; the unit must parse as an int.
        fragment_goal_value.setText(user.getWieghtGoal()==null||user.getWieghtGoal().equals("0")||user.getWeightGoalUnit()==null ||user.getWieghtGoal().isEmpty()?getActivity().getResources().getString(R.string.eight_body_fat_scale_goal_title)
                :(user.getWieghtGoal()+" "+ UnitUtil.weightUnitToString(Integer.parseInt(user.getWeightGoalUnit()))));

        // The OK button exists only in create mode and is enabled once height, birthday and
        // nickname are all non-empty.
        if(!user.getHeight().isEmpty()&&!user.getBirthday().isEmpty()&&!user.getNickname().isEmpty()&&tv_user_ok!=null){
            tv_user_ok.setEnabled(true);
            tv_user_ok.setBackground(ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green),mycolor));
        }
    }
    /**
     * 点击事件
     *
     * @param viewId
     */
    @Override
    protected void OnclickEvent(int viewId) {
        // Sends each clicked view id to the matching editor or action.
        if(viewId == R.id.fragment_icon_iv){
            showOpenPhotoDialog();
        }
        else if(viewId == R.id.fragment_nickname_tv){
            showMoveName();
        }
        else if(viewId == R.id.fragment_gender_tv){
            showSexSelect();
        }
        else if(viewId == R.id.fragment_height_tv){
            showHeightSelect();
        }
        else if(viewId == R.id.fragment_birthday_tv){
            initSelectDate();
        }
        else if(viewId == R.id.fragment_goal_tv){
            showWeight();
        }
        else if(viewId == R.id.fragment_fitbit_tv){
            openFitBit();
        }
        if(viewId== R.id.fragment_hkit_tv){
            initPermissionGooleFit();
        }
        else if(viewId == R.id.tv_user_ok){
            addUser(user);
        }
    }

    /**
     * handle 处理消息
     */
    @Override
    protected void uiHandlerMessage(Message msg) {
        // REFREIMAGE comes from the upload callback through mHandler, so the photo is saved on the
        // handler's thread rather than inside the upload listener.
        if(msg.what==REFREIMAGE){
            updateUser(user);
        }
    }

    /**
     * A theme change re-tints the icons and stores the new color for buttons drawn later.
     */
    @Override
    public void chageTheme(int color) {
        chageIconColor(color);
    }

    /**
     * 设置用户名
     */
    private void showMoveName(){
        // The dialog is filled with the current nickname, and its confirm button is tinted with
        // the theme color.
        MoveDataDialogFragment.newInstance().setTitle(getString(R.string.nickname),"" )
                .setOk("", 0, ChangeIconColorUtil.getTintDrawable(getResources().getDrawable(R.drawable.bg_btn_green),mycolor))
                .setContent(user.getNickname(),"",1 )
                .setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {//点击监听事件
                    @Override
                    public void tvSucceedListener(View view,String content) {
                        // An empty nickname is refused with a toast and leaves the user unchanged.
                        // Any other text is stored and saved through updateUser.
                        if (!content.isEmpty())  {
                            user.setNickname(content);
                            updateUser(user);
                        } else {
                            Toast.makeText(getContext(), getResources().getString(R.string.nickname_not_input_tips), Toast.LENGTH_SHORT).show();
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
        // The birthday popup is built once and reused, and later opens only reset its shown date.
        // An empty birthday starts the picker at a fixed default date.
        if(setBirthPopupWindow==null){
            setBirthPopupWindow = new SetBirthPopupWindow_Body(getActivity(),
                    (user.getBirthday().isEmpty()?"1992-06-15":user.getBirthday()),
                    getActivity().getResources().getString(R.string.birthday_txt),
                    ThemeUtils.getThemeColor(SPEightbodyfat.getInstance().getThemeColor()),
                    new SetBirthPopupWindow_Body.OnBirthChangeListener() {
                        @Override
                        public void onBirthChanged(String data) {
                            // The picked date string is stored as given and saved through
                            // updateUser.
                            user.setBirthday(data);
                            updateUser(user);
                        }
                    });
        }
        else {
            setBirthPopupWindow.initData(user.getBirthday().isEmpty()?"1992-06-15":user.getBirthday());
        }
        // Every picker in this class is anchored on the height row view.
        showPopup(fragment_height_tv, setBirthPopupWindow, Gravity.CENTER);
    }
    /**
     * 选择性别
     */
    private void showSexSelect() {
        // A new sex popup is built on each open, starting at the user's current sex code.
        setSexPopupWindow = new SetSexPopupWindow_Body(getActivity(),
                user.getSex(),
                new SetSexPopupWindow_Body.OnSexChangedListener() {
                    @Override
                    public void onSexListener(int sex) {
                        user.setSex(sex);
                        updateUser(user);
                    }
                }, getActivity().getResources().getString(R.string.gender), ThemeUtils.getThemeColor(SPEightbodyfat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setSexPopupWindow, Gravity.CENTER);
    }
    /**
     * 选择身高
     */
    private void showHeightSelect() {
         // An empty height opens the picker at "170", and an empty unit opens it at unit "0".
         setHeightPopupWindow = new SetHeightPopupWindow_Body(getActivity(),
                new SetHeightPopupWindow_Body.OnChangeListener() {
                    @Override
                    public void onChanged(String heightData, String heightUnit) {
                        // The popup returns the unit as text. UnitUtil turns it into an int code,
                        // which is stored back as a string.
                        user.setHeight(heightData);
                        user.setHeightUnit(UnitUtil.heightUnittoInt(heightUnit)+"");
                        updateUser(user);
                    }

                    @Override
                    public void onCancel() {

                    }

                }, user.getHeight().isEmpty() ? "170" : user.getHeight(), user.getHeightUnit().isEmpty() ? "0" : user.getHeightUnit(), getActivity().getResources().getString(R.string.height), "", ThemeUtils.getThemeColor(SPEightbodyfat.getInstance().getThemeColor()));
        showPopup(fragment_height_tv, setHeightPopupWindow, Gravity.CENTER);
    }
    /**
     * 设置目标体重
     */
    private void showWeight(){
        // A goal unit that is null, empty or contains a double-quote character is replaced by the
        // device's first unit before anything parses it.
        if (user.getWeightGoalUnit() == null || user.getWeightGoalUnit().contains("\"") || user.getWeightGoalUnit().isEmpty()) {
            user.setWeightGoalUnit(mDevice.getUnit1()+"");
        }
        // Default goal: "50" when height is missing, "0" or "0.0". Otherwise it is the standard
        // weight in kg for sex and height, converted to the goal unit with one decimal. It is used
        // only when no goal is stored.
        String defaultValue = (user.getHeight() == null || user.getHeight().isEmpty() || user.getHeight().equals("0.0") || user.getHeight().equals("0")) ? "50" : (UnitUtil.KgtoOther(HealthyStatusUtil.getStandardsWeight_kg(user.getSex(), user.getHeight(), user.getHeightUnit()), Integer.parseInt(user.getWeightGoalUnit()), 1));
        String currentWeight = (user.getWieghtGoal() == null || user.getWieghtGoal().isEmpty()) ? defaultValue : user.getWieghtGoal();
        String currentUnit = user.getWeightGoalUnit() == null? "0" : user.getWeightGoalUnit();
        int deviceUnit = mDevice.getUnit1();
        float standardWeight;
        try {
            // The goal text is turned back to kg. If the text or unit cannot be parsed, the kg
            // value falls back to 50.
            standardWeight=UnitUtil.getKg(currentWeight, Integer.valueOf(currentUnit)) ;
        } catch (Exception e) {
            e.printStackTrace();
            standardWeight = 50f;
        }
        // Display values use the device unit. The slider maximum is 180 kg converted, unless the
        // health table returns exactly five boundaries, in which case the last one becomes the
        // maximum.
        float currWeight = UnitUtil.KgtoOther_float(standardWeight, deviceUnit);
        float maxWeight = UnitUtil.KgtoOther_float(180, deviceUnit);
        // The boundaries are looked up with height unit 0 and height "170" when those fields are
        // empty.
        float[] weightStandardSection = StandardHealthUtil.getInstance().getWeightStandardSection(user.getHeightUnit().isEmpty() ? 0 : Integer.valueOf(user.getHeightUnit()), user.getHeight().isEmpty() ? "170" : user.getHeight(), 1);
        if (weightStandardSection != null && weightStandardSection.length == 5) {
            maxWeight = UnitUtil.KgtoOther_float(weightStandardSection[4], deviceUnit);
        }
        String[] weight_status = getContext().getResources().getStringArray(R.array.eight_weight_status);
        // The popup gets the goal as text and as kg, the user, the status labels and the four
        // colored bands built by ScheduleViewBeans.
        setWeightPopupWindow_body =new SetWeightPopupWindow_Body(getContext(), currentWeight, deviceUnit, standardWeight, getContext().getResources().getString(R.string.eight_body_fat_scale_set_goal), user,
                ThemeUtils.getThemeColor(SPEightbodyfat.getInstance().getThemeColor()), weight_status, UnitUtil.weightUnitToString(deviceUnit), maxWeight, currWeight, ScheduleViewBeans(weightStandardSection, deviceUnit, weight_status), new SetWeightPopupWindow_Body.OnChangeListener() {
            @Override
            public void onChanged(String weight, String currentUnit) {
                // Saving stores the goal, sets the user's weight unit to the device unit and keeps
                // the popup's unit, storing empty text as "0".
                user.setWieghtGoal(weight + "");
                user.setWeightUnit(mDevice.getUnit1() + "");
                user.setWeightGoalUnit((currentUnit.equals(""))?"0":currentUnit);
                updateUser(user);
            }

        });
        // Only the goal popup opens at the bottom.
        showPopup(fragment_height_tv, setWeightPopupWindow_body, Gravity.BOTTOM);
    }
    /**
     * Turns five boundaries into four colored bands. Band i runs from weightStandardSection[i] to
     * [i+1] and is labeled weight_status[i], with each end given as device-unit text and as the
     * raw value. It needs at least five boundaries and four labels; for example, 40, 50, 60, 70,
     * 80 give bands 40–50, 50–60, 60–70 and 70–80.
     */
    private List<ScheduleViewBean> ScheduleViewBeans(float[] weightStandardSection, int deviceUnit, String[] weight_status) {
        List<ScheduleViewBean> list = new ArrayList<>();
        list.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_one), weight_status[0], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[0] + "", 1), weightStandardSection[0], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[1] + "", 1), weightStandardSection[1]));
        list.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_two), weight_status[1], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[1] + "", 1), weightStandardSection[1], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[2] + "", 1), weightStandardSection[2]));
        list.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_three), weight_status[2], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[2] + "", 1), weightStandardSection[2], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[3] + "", 1), weightStandardSection[3]));
        list.add(new ScheduleViewBean(getContext().getResources().getColor(R.color.user_data_weight_four), weight_status[3], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[3] + "", 1), weightStandardSection[3], AllUnitUtils.getWeightKgToOther(deviceUnit, weightStandardSection[4] + "", 1), weightStandardSection[4]));
        return list;
    }

    /**
     * Sets mImagePath to avatar.jpg inside the app's external cache directory.
     */
    private void   creatFile() {
    File file=getActivity().getExternalCacheDir();
    if(file!=null) {
        workingPath = file.getAbsolutePath() + File.separator ;
    }
        mImagePath = workingPath+"avatar.jpg";
    }
    /**
     * 显示照片选择框
     */
    private void showOpenPhotoDialog() {
        // The chooser dialog is built once. Each open deletes any earlier avatar.jpg, so the next
        // capture or crop writes a fresh file.
        if (mOpenPhotoDialog == null) {
            mOpenPhotoDialog = new OpenPhotoDialog(getActivity(), new OpenPhotoListener());
        }
        mOpenPhotoDialog.show();
        File file = new File(mImagePath);
        if (file.exists()) {
            file.delete();
        }
    }
    /**
     * 相册监听回调
     */
    private class OpenPhotoListener implements OpenPhotoDialog.DialogListener {

        /**
         * Every choice closes the chooser. Gallery goes straight to the picker, while camera first
         * passes the permission check.
         */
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
     * 尝试打开相机
     */
    protected void initPermissions() {
        // Camera access goes through EasyPermissions with request code 101. When it is already
        // granted the camera opens at once; a later grant arrives in onPermissionsGranted.
        if (!EasyPermissions.hasPermissions(getContext(), CAMERA)) {
            EasyPermissions.requestPermissions(this,  getContext().getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        } else {
            openCamera();
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }
    /**
     * Request code for the camera permission.
     */
    private final int PERMISSION = 101;
    private String[] CAMERA = {Manifest.permission.CAMERA};

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Any grant other than the activity-recognition request (code 11) is taken as the camera
        // grant and opens the camera.
        if (requestCode != PERMISSIONREQUESTCODE) {
            openCamera();
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }

    /**
     * Permission checked on Android 10 and later before the health link opens; it is requested
     * with code 11.
     */
    private String PERMISSION_ACTIVITY_RECOGNITION = Manifest.permission.ACTIVITY_RECOGNITION;
    private final int PERMISSIONREQUESTCODE = 11;

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == PERMISSIONREQUESTCODE) {//google fit
            // When the rationale may be shown, a toast says why it is needed. Otherwise the
            // user has chosen not to be asked, so a dialog offers to open the app's settings
            // instead.
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PERMISSION_ACTIVITY_RECOGNITION);
            if (rationale) {
                Toast.makeText(getActivity(), getString(R.string.eight_body_fat_scale_premission_for_google_fit), Toast.LENGTH_SHORT).show();
            } else {
                mHintDataDialog = new HintDataDialog(getActivity(), getString(R.string.warm_reminder_title), getString(R.string.eight_body_fat_scale_open_premission_for_google_fit), new HintDataDialog.DialogListener() {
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
            // Every other request code is treated as the camera request. Its settings button opens
            // the app settings through AppStart.
            boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), CAMERA[0]);
            if (rationale) {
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

    /**
     * Holds the settings hint dialog most recently built by onPermissionsDenied.
     */
    private HintDataDialog mHintDataDialog;
    private HintDataDialog mHintDataDialogGoogle;

    /**
     * Forwards the raw results to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    /**
     * 启动拍照
     */
    private void openCamera() {
        // EXTRA_OUTPUT makes the camera write the full picture to photoOutputUri, so CAMERA_RETURN
        // crops that uri instead of reading the result intent. The flag grants read access to that
        // uri.
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, photoOutputUri);
        startActivityForResult(camera, CAMERA_RETURN);
    }
    /**
     * 打开系统图片
     */
    private void openPhoto() {
        // Opens the gallery picker. The chosen image uri comes back as data.getData() under
        // PHOTO_RETURN.
        Intent photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(photo, PHOTO_RETURN);
    }

    /**
     * Request codes for the avatar chain: camera or gallery, then crop, then upload.
     */
    private final int CAMERA_RETURN = 2;//拍照返回码
    private final int PHOTO_RETURN = 3;//调用系统图片
    private final int CROP_RETURN = 4;//剪切后图片

    /**
     * Starts a crop of uri at the given size. mImagePath is passed so the cropped file is written
     * where updataAiLiyun reads it.
     */
    private void startPhotoZoom(Uri uri, int size) {
        Intent intent = PhotoUtils.startPhotoZoom(uri, mImagePath, size);
        startActivityForResult(intent, CROP_RETURN);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK are ignored for every request, so a cancelled crop never
        // uploads.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CAMERA_RETURN://拍照
                // Both sources crop to size 200, and a gallery result without data is dropped.
                startPhotoZoom(photoOutputUri, 200);
                break;
            case PHOTO_RETURN://打开图片
                if (data != null)
                    startPhotoZoom(data.getData(), 200);
                break;
            case CROP_RETURN://剪切后
                //上传到阿里云
                updataAiLiyun();
                break;

            // Codes 10086 and 10087 store the link switches returned in the result extras; a
            // Fitbit token is saved only when one is present.
            case 10086://googlefit
                if(data!=null){
                    SPEightbodyfat.getInstance().saveIsOpenHealthkit(data.getBooleanExtra(("openhe_googlefit"),false));
                }
                break;
            case 10087://fitbit
                if(data!=null){
                    SPEightbodyfat.getInstance().saveIsOpenFitBit(data.getBooleanExtra(("openhe_FITBIT"),false));
                    String fitbittoken=  data.getStringExtra("fitbittoken");
                    if(fitbittoken!=null){
                        SP.getInstance().setFitbitToken(fitbittoken);
                    }
                }
                break;

        }
    }

    /**
     * 上传到阿里云
     */
    private void updataAiLiyun() {
                 // On success the loading view stays up until updateUser finishes. On failure it
                 // is closed here and a toast is shown.
                 showLoading();
        ossUploadHttpUtils = new OssUploadHttpUtils();
        mPhoto=newImagePath();
        ossUploadHttpUtils.upAvatarOss(getActivity(), mPhoto, mImagePath, new OssUploadHttpUtils.OnOssListener() {
            @Override
            public void onUploading(Long currentSize, Long totalSize) {             }

            @Override
            public void onSuccess(PutObjectRequest request) {
                // The new key is set on the user only after the upload succeeds, and the save is
                // handed to the handler as REFREIMAGE.
                user.setPhoto(mPhoto);
                mHandler.sendEmptyMessage(REFREIMAGE);//刷新界面+更新数据
            }

            @Override
            public void onFailed(PutObjectRequest request) {
                dismissLoading();
                Toast.makeText(getContext(), R.string.upload_failed_tips, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Builds the key "Elink/<yyyyMM>/<millis>.jpg" from one clock reading, so the folder and the
     * file name match. The month is formatted in Locale.US to keep its digits ASCII.
     */
    private String newImagePath() {
        long time = System.currentTimeMillis();
        Date dd = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM",Locale.US);
        String imgsrc = "Elink/" + sdf.format(dd) + "/" + time + ".jpg";
        return imgsrc;
    }
    /**
     * 更新用户
     */
    private void updateUser(final User userDataBean){

        // In create mode nothing is sent. The edit is already on the user object, so only the
        // views are redrawn, and addUser sends everything later.
        if(iscreat){
            dismissLoading();
            setData();
            return;
        }
        showLoading();
        if (mSubUserHttpUtils==null)
        mSubUserHttpUtils=new SubUserHttpUtils();
        // Every caller passes the user field itself, so the request reads the same object that was
        // just edited.
        mSubUserHttpUtils.postUpdateSubUser(appid, token,user.getSubUserId(), user.getNickname(), user.getPhoto(), user.getSex(),user.getBirthday(),user.getHeight()
                , user.getWeight(), user.getHeightUnit(), user.getWeightUnit(), new SubUserHttpUtils.OnUpdateSubUserListener() {
                    @Override
                    public void onSuccess(UpdateSubUserBean updateSubUserBean) {
                        // Code 200 stores the user locally, redraws and broadcasts
                        // REFRESH_FAMILY_LIST so listeners reload. Any other code goes to
                        // HttpCodeIm.
                        if(updateSubUserBean.getCode()==200){
                            user=userDataBean;
                            DBHelper.getInstance().updateUser(userDataBean);
                            setData();
                            Intent intent = new Intent(BroadcastConfig.REFRESH_FAMILY_LIST);
                            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        }else {
                            HttpCodeIm.getInstance().onCode(updateSubUserBean.getCode());
                        }
                        dismissLoading();
                    }

                    @Override
                    public void onFailed() {
                        // On a network failure the edit is still written to the local database and
                        // shown.
                        DBHelper.getInstance().updateUser(userDataBean);
                        setData();
                        dismissLoading();
                    }
                });
    }

    /**
     * Set when a link screen is opened for sub-user id 0. addUser then copies that id-0 switch
     * state to the newly created user.
     */
    private  boolean ISopenGfit=false;//判断是否打开过
    private  boolean ISopenFitBit=false;
    /**
     * 创建用户
     */
    private void addUser(User userDataBean){
        // Null input does nothing. Otherwise every field, including relation and goal, is posted.
        if(userDataBean==null){
            return;
        }
        showLoading();
        if (mSubUserHttpUtils==null)
            mSubUserHttpUtils=new SubUserHttpUtils();
        mSubUserHttpUtils.postAddSubUser(appid, token, userDataBean.getNickname(), userDataBean.getPhoto(), userDataBean.getSex(), userDataBean.getBirthday()
                , userDataBean.getHeight(), userDataBean.getWeight(), userDataBean.getHeightUnit(), userDataBean.getWeightUnit()
                , userDataBean.getRelation(), userDataBean.getWieghtGoal(), userDataBean.getWeightGoalUnit(), new SubUserHttpUtils.OnAddSubUserListener() {
                    @Override
                    public void onSuccess(SubUserDataBean addSubUserBean) {
                        // A non-200 code or missing data is reported through HttpCodeIm and the
                        // screen stays open.
                        if (addSubUserBean.getCode() != 200 || addSubUserBean.getData() == null) {
                            HttpCodeIm.getInstance().onCode(addSubUserBean.getCode());
                            dismissLoading();
                            return;
                        }
                           // The server record is copied into the working user, stored locally and
                           // made the current sub-user.
                           DBHelper.getInstance().addUser(httpUsertoUser(addSubUserBean.getData()));
                            SPEightbodyfat.getInstance().saveCurrenSubUserId(addSubUserBean.getData().getSubUserId());//保存当前用户Id
                        // Switch states stored under id 0 for this device are copied to the new
                        // id. Then the id-0 data is cleared and the activity closes.
                        if(ISopenFitBit){//FITBIT
                            SPThird.getInstance().saveIsOpenFitBit(addSubUserBean.getData().getSubUserId(),SPEightbodyfat.getInstance().getDeviceeId(), SPThird.getInstance().IsOpenFitBit(0L, SPEightbodyfat.getInstance().getDeviceeId()));
                        }
                        if(ISopenGfit){//GOOGLEFIT
                            SPThird.getInstance(). saveIsOpenHealthkit(addSubUserBean.getData().getSubUserId(),SPEightbodyfat.getInstance().getDeviceeId(), SPThird.getInstance().IsOpenHealthkit(0L, SPEightbodyfat.getInstance().getDeviceeId()));

                        }
                        SPThird.getInstance().clearZeroUserData(SPEightbodyfat.getInstance().getDeviceeId());//清除延用用户的数据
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
     * Copies every field of the server record into the existing user object and returns that
     * object. Null data returns the user unchanged.
     */
    private User httpUsertoUser(HttpUser data){
        if(data!=null){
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
            user.setWeightGoalUnit(data.getWeightGoalUnit());
            user.setWieghtGoal(data.getWeightGoal());
        }
        return user;
    }

    /**
     * 删除用户
     */
    public void DelUser(){
        // Deletes the shown sub-user on the server. On success it is removed locally, the main
        // user becomes current and is shown, and the activity is notified with code 8.
        showLoading();
        if (mSubUserHttpUtils==null)
            mSubUserHttpUtils=new SubUserHttpUtils();
        mSubUserHttpUtils.postDeleteSubUser(appid, token, user.getSubUserId(), new SubUserHttpUtils.OnDeleteSubUserListener() {
            @Override
            public void onSuccess(DeleteSubUserBean bean) {

                DBHelper.getInstance().deleteUser(user);
                // The main user replaces the deleted one, and its id is saved as current for the
                // rest of the app.
                user= DBHelper.getInstance().findUserMain();//刷新数据库
                SPEightbodyfat.getInstance(). saveCurrenSubUserId(user.getSubUserId());
                setData();//刷新界面
                if(toRefreshActivity !=null){
                    toRefreshActivity.refreshfromFragment(8,MeInfoFragment.this,user);
                }
                dismissLoading();
            }

            @Override
            public void onFailed() {
                dismissLoading();
            }
        });

    }

    @Override
    public void setToRefreshActivity(ToRefreshActivity toRefreshActivity) {
        this.toRefreshActivity = toRefreshActivity;
    }

    /**
     * 尝试打开Google Fit
     */
    private  void initPermissionGooleFit(){
        //检查权限
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q)//10.0 适配Google Fit 新功能
        {
            // From Android 10 on, activity recognition must be granted at runtime, so it is
            // checked first; older versions open the screen directly.
            if (!EasyPermissions.hasPermissions(getContext(), PERMISSION_ACTIVITY_RECOGNITION)) {
                EasyPermissions.requestPermissions(getActivity(), getResources().getString(R.string.eight_body_fat_scale_premission_for_google_fit), PERMISSIONREQUESTCODE, PERMISSION_ACTIVITY_RECOGNITION);
            }else {
                openGoogleFit();
            }
        }else {
            openGoogleFit();
        }

    }
    public void openGoogleFit(){
        // The screen receives the current switch for this user and device, its texts, the device
        // id and the sub-user id. Sub-user id 0 also sets ISopenGfit.
        Intent intent=new Intent(getContext(), HealthKitActivity.class);
        if( user.getSubUserId()==0){//代表主用户打开
            ISopenGfit=true;//打开连接到创建用户
        }


        intent.putExtra("openhe_googlefit",SPThird.getInstance(). IsOpenHealthkit(user.getSubUserId(), SPEightbodyfat.getInstance().getDeviceeId()));
        intent.putExtra("error_tip",getString(R.string.eight_body_fat_scale_logingooglefail)) ;
        intent.putExtra("describe",getString(R.string.eight_body_fat_scale_healthfit_tip));
        intent.putExtra("deviceid",SPEightbodyfat.getInstance().getDeviceeId());
        intent.putExtra("subiD",user.getSubUserId());
        startActivity(intent);
    }
    private void openFitBit(){
        // Same pattern as openGoogleFit: the current Fitbit switch, description, device id and
        // sub-user id are passed, and sub-user id 0 sets ISopenFitBit.
        Intent intent=new Intent(getContext(), FitbitActivity.class);
        if( user.getSubUserId()==0){//代表主用户打开
            ISopenFitBit=true;//打开连接到创建用户
        }
        intent.putExtra("openhe_FITBIT",SPThird.getInstance().IsOpenFitBit(user.getSubUserId(), SPEightbodyfat.getInstance().getDeviceeId()));
        intent.putExtra("describe",getString(R.string.eight_body_fat_scale_fitbit_tip));
        intent.putExtra("deviceid",SPEightbodyfat.getInstance().getDeviceeId());
        intent.putExtra("subiD",user.getSubUserId());
        startActivity(intent);
    }

}
