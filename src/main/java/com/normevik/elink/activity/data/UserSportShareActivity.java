/*
 * Shows one stored sport record of a sub-user as a share card, and turns that card into one image
 * to send to WeChat or Facebook or to save to the gallery. initView binds the widgets and the
 * click listener. initData then loads the user and the record from the database and fills the card
 * according to the run type. Each tap draws the content area and the logo strip into bitmaps,
 * stacks them into picbitMap, and posts CREATESUCCESS; the handler then acts on shareType. Saving
 * goes through the storage permission flow: a grant, or a return from app settings, re-checks the
 * permission and then saves picbitMap.
 */
package com.normevik.elink.activity.data;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.normevik.elink.AppConfig;
import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.elink.utils.TimeUtil;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.bean.WatchRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulebase.utils.TextUtils;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.RoundBgTextView;
import com.normevik.modulethird.ThirdLoginShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

public class UserSportShareActivity extends AppBaseActivity implements EasyPermissions.PermissionCallbacks, View.OnClickListener {
    /**
     * Request code passed to EasyPermissions; onPermissionsDenied reacts only to this code.
     */
    private static final int PERMISSION = 101;
    /**
     * Values of shareType. The start value 0 matches no case in uiHandlerMessage, so nothing
     * happens until a button sets a type.
     */
    private final int WECHAT = 1;
    private final int FACEBOOK = 2;
    private final int DOWNLOCAL = 3;
    /**
     * Message code posted once the combined share image exists.
     */
    private final int CREATESUCCESS = 200;
    /*分享的类型*/
    private int shareType = 0;
    /**
     * Filled in initData from the database using the ids in the launching intent.
     */
    private WatchRecord watchRecord;
    private User mUser;
    private ConstraintLayout cl_content;
    private LinearLayout ll_logo;
    private ImageView iv_wechat, iv_facebook, iv_download;

    private RoundBgTextView rbg;
    private TextView tv_time, tv_nickname, tv_sport_type, tv_sport_value, tv_sport_time, tv_sport_kcal, tv_sport_step, tv_sport_bpm, tv_sport_speed;
    /**
     * Read from the intent extra "subUserId"; it is -1 when the extra is absent.
     */
    private long subUserId;
    /**
     * Combined share image. It is recycled and rebuilt on every tap, so it holds only the latest
     * tap's picture.
     */
    private Bitmap picbitMap;
    private String mSavePath;
    /**
     * Pieces drawn in order, content first and logo second; this order decides the top-to-bottom
     * stacking in compoundBitmap.
     */
    private List<Bitmap> bitmapList;
    /**
     * Single permission; onPermissionsDenied checks the rationale only for element 0.
     */
    private String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private HintDataDialog mHintDataDialog;
    /**
     * onActivityResult treats this request code as a return from the app settings screen and
     * checks the permission again.
     */
    protected final int WRITE_SERVER = 102;

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Other message codes are ignored; shareType, set by the last tap, picks the target.
        if (msg.what == CREATESUCCESS) {
            switch (shareType) {
                case WECHAT:
                    // If the app is missing, a toast tells the user and the built image is simply
                    // kept.
                    if (ThirdLoginShare.getInstance().isWXAppInstalled())
                        ThirdLoginShare.getInstance().wxBitmapShare(picbitMap, 0);
                    else
                        MyToast.makeText(this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                    break;
                case FACEBOOK:
                    if (ThirdLoginShare.getInstance().isFacebookInstalled(this))
                        ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, this);
                    else
                        MyToast.makeText(this, getResources().getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
                    break;
                case DOWNLOCAL:
                    // Saving needs storage permission; initPermissions saves at once when it is
                    // already held, otherwise it asks first.
                    initPermissions();
                    break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_sport_share_detail;
    }

    @Override
    protected void initData() {
        // Build flags hide the share buttons that are not supported, so users cannot tap them.
        if (!AppConfig.SUPPORT_WECHAT) {
            iv_wechat.setVisibility(View.GONE);
        }
        if (!AppConfig.SUPPORT_FACE_BOOK) {
            iv_facebook.setVisibility(View.GONE);
        }
        subUserId = getIntent().getLongExtra("subUserId", -1);
        mUser = DBHelper.getInstance().findUserId(subUserId);
        // The record is looked up by the user's app user id, the sub-user id and the "recordid"
        // extra (-1 if absent).
        watchRecord = DBHelper.getWatch().getWatchRecord(mUser.getAppUserId(), subUserId, getIntent().getLongExtra("recordid", -1));
        // With no record, the rest of the card, including the top title set below, keeps its
        // layout defaults.
        if (watchRecord == null) return;
        try {
            // An avatar failure is caught and printed so the remaining fields are still filled.
            AvatarUtils.showAvatar(this, rbg, 60, mUser.getPhoto(), mUser.getSex(), TimeUtils.getAge(mUser.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_nickname.setText(mUser.getNickname());

        // The run type indexes the sport_type string array, so it must lie within that array's
        // bounds.
        tv_sport_type.setText(getResources().getStringArray(R.array.sport_type)[watchRecord.getRunType()]);//运动类型
        tv_time.setText(TimeUtils.getTimeMinuteAll(watchRecord.getUploadTime(), "/"));
        tv_sport_time.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_time_ic, 0, 0, 0);

        // Run time is shown only when its unit code parses to 0. The unit string must therefore be
        // numeric whenever a run time is present.
        if (watchRecord.getRunTime() != null) {//运动时间
            if (Integer.parseInt(watchRecord.getRunTimeUnit()) == 0) {
                float runTime = Float.parseFloat(watchRecord.getRunTime());
                tv_sport_time.setText(TextUtils.setTitleText(this, getResources().getString(R.string.user_data_sport_time), getResources().getColor(R.color.grayTextColor), 12, TimeUtil.getSportTime(runTime), false, true));
            }
        }

        mTvTopTitle.setText(getResources().getString(R.string.frame_data_sport_record_share_title));
        // The run type picks the layout. Types 1 and 2 show distance as the main value plus four
        // side metrics. Types 3 and 5 show calories as the main value, with heart rate in the kcal
        // slot. Type 4 adds steps to that. Other types keep the layout defaults.
        switch (watchRecord.getRunType()) {
            case 1:
            case 2:
                tv_sport_bpm.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_hr_ic, 0, 0, 0);
                tv_sport_kcal.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_kacl_ic, 0, 0, 0);
                tv_sport_step.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_step_ic, 0, 0, 0);
                tv_sport_speed.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_km_ic, 0, 0, 0);

                // Distance is shown only for unit code 3; the raw value is divided by 1000 and
                // shown in km. For example, "5230" becomes "5.23". Locale.US keeps the decimal
                // separator a dot in every locale.
                if (!android.text.TextUtils.isEmpty(watchRecord.getRunLength()) && Integer.parseInt(watchRecord.getRunLengthUnit()) == 3) {
                    String runLength = String.format(Locale.US, "%.2f", Float.parseFloat(watchRecord.getRunLength()) / 1000);
                    tv_sport_value.setText(TextUtils.setTextbignadsmall(this, runLength, getResources().getColor(R.color.blackTextColor), 40, "Km"));
                }
                // Calories are shown only for unit code 0 and are divided by 1000, so "150000"
                // shows as "150.00" Kcal.
                if (!android.text.TextUtils.isEmpty(watchRecord.getRunCalories()) && Integer.parseInt(watchRecord.getRunCaloriesUnit()) == 0) {
                    String runCalories = String.format(Locale.US, "%.2f", Float.parseFloat(watchRecord.getRunCalories()) / 1000);
                    tv_sport_kcal.setText(TextUtils.setTextSmallLineBigSmall(this,
                            getResources().getString(R.string.frame_data_sport_calories),
                            getResources().getColor(R.color.grayTextColor),
                            12,
                            runCalories,
                            getResources().getColor(R.color.blackTextColor),
                            18,
                            "Kcal",
                            getResources().getColor(R.color.blackTextColor),
                            14));
                }
                // The step count is shown as stored, with no unit conversion.
                if (watchRecord.getStepNumber() != null) {//多少步
                    tv_sport_step.setText(TextUtils.setTitleText(this, getResources().getString(R.string.data_steps_title), getResources().getColor(R.color.grayTextColor), 12, watchRecord.getStepNumber() + "", false, true));
                }
                // Heart rate is appended as stored, with a "bpm" suffix.
                if (watchRecord.getHeartRate() != null) {//心率
                    tv_sport_bpm.setText(TextUtils.setTextSmallLineBigSmall(this,
                            getResources().getString(R.string.frame_data_heart_rate),
                            getResources().getColor(R.color.grayTextColor),
                            12,
                            watchRecord.getHeartRate() + "",
                            getResources().getColor(R.color.blackTextColor),
                            18,
                            "bpm",
                            getResources().getColor(R.color.blackTextColor),
                            14));
                }
                // All operands of the single & are evaluated. The speed is length (m) divided by run
                // time (s), times 3.6 for km/h. For example, "3600" and "600" give 6 m/s, shown as
                // "21.60".
                if (!android.text.TextUtils.isEmpty(watchRecord.getRunLength()) & watchRecord.getRunTimeUnit() != null & watchRecord.getRunTime() != null) {//速度 = 距离/时间
                    String distance = watchRecord.getRunLength();
                    String time = watchRecord.getRunTime();
                    float speed = Float.parseFloat(distance) / Float.parseFloat(time);
                    tv_sport_speed.setText(TextUtils.setTextSmallLineBigSmall(this,
                            getResources().getString(R.string.user_data_sport_speed),
                            getResources().getColor(R.color.grayTextColor),
                            12,
                            String.format(Locale.US, "%.2f", speed * 3.6f),
                            getResources().getColor(R.color.blackTextColor),
                            18,
                            "Km/h",
                            getResources().getColor(R.color.blackTextColor),
                            14));
                }
                break;
            case 3:
            case 5:
                // Here calories become the main value, drawn at size 35 instead of the 40 used for
                // distance.
                if (!android.text.TextUtils.isEmpty(watchRecord.getRunCalories()) && Integer.parseInt(watchRecord.getRunCaloriesUnit()) == 0) {
                    String runCalories = String.format(Locale.US, "%.2f", Float.parseFloat(watchRecord.getRunCalories()) / 1000);
                    tv_sport_value.setText(TextUtils.setTextbignadsmall(this, runCalories, getResources().getColor(R.color.blackTextColor), 35, "Kcal"));
                }
                // The kcal slot is reused for heart rate and gets the heart-rate icon instead.
                tv_sport_kcal.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_hr_ic, 0, 0, 0);
                if (watchRecord.getHeartRate() != null) {//心率
                    tv_sport_kcal.setText(TextUtils.setTextSmallLineBigSmall(this,
                            getResources().getString(R.string.frame_data_heart_rate),
                            getResources().getColor(R.color.grayTextColor),
                            12,
                            watchRecord.getHeartRate() + "",
                            getResources().getColor(R.color.blackTextColor),
                            18,
                            "bpm",
                            getResources().getColor(R.color.blackTextColor),
                            14));
                }
                break;
            case 4:
                // Type 4 also shows calories as the main value and heart rate in the kcal slot,
                // and adds the step slot.
                if (!android.text.TextUtils.isEmpty(watchRecord.getRunCalories()) && Integer.parseInt(watchRecord.getRunCaloriesUnit()) == 0) {
                    String runCalories = String.format(Locale.US, "%.2f", Float.parseFloat(watchRecord.getRunCalories()) / 1000);
                    tv_sport_value.setText(TextUtils.setTextbignadsmall(this, runCalories, getResources().getColor(R.color.blackTextColor), 35, "Kcal"));
                }
                tv_sport_kcal.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_hr_ic, 0, 0, 0);
                tv_sport_step.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.watch_activity_allmotion_step_step_ic, 0, 0, 0);
                if (watchRecord.getHeartRate() != null) {//心率
                    tv_sport_kcal.setText(TextUtils.setTextSmallLineBigSmall(this,
                            getResources().getString(R.string.frame_data_heart_rate),
                            getResources().getColor(R.color.grayTextColor),
                            12,
                            watchRecord.getHeartRate() + "",
                            getResources().getColor(R.color.blackTextColor),
                            18,
                            "bpm",
                            getResources().getColor(R.color.blackTextColor),
                            14));
                }
                if (watchRecord.getStepNumber() != null) {//多少步
                    tv_sport_step.setText(TextUtils.setTitleText(this,
                            getResources().getString(R.string.data_steps_title),
                            getResources().getColor(R.color.grayTextColor),
                            12, watchRecord.getStepNumber() + "",
                            false,
                            true));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        // Binds every view that initData fills; initData relies on these fields, including
        // iv_wechat and iv_facebook, being set first.
        tv_time = findViewById(R.id.tv_time);
        tv_sport_value = findViewById(R.id.tv_sport_value);
        tv_sport_time = findViewById(R.id.tv_sport_time);

        tv_sport_kcal = findViewById(R.id.tv_sport_kcal);
        tv_sport_step = findViewById(R.id.tv_sport_step);
        tv_sport_bpm = findViewById(R.id.tv_sport_bpm);
        tv_sport_speed = findViewById(R.id.tv_sport_speed);

        rbg = findViewById(R.id.rbg);
        tv_nickname = findViewById(R.id.tv_nickname);
        tv_sport_type = findViewById(R.id.tv_sport_type);

        ll_logo = findViewById(R.id.ll_logo);
        cl_content = findViewById(R.id.cl_content);

        iv_wechat = findViewById(R.id.iv_wechat);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_download = findViewById(R.id.iv_download);
        // The three buttons share one onClick. They are the only views that register this
        // listener.
        iv_download.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onClick(View v) {
        // The image is rebuilt on every tap, even if the same button is pressed twice, so the
        // share always reflects the current screen.
        initShard();
        if (v.getId() == R.id.iv_wechat) {//微信分享
            shareType = WECHAT;
        } else if (v.getId() == R.id.iv_facebook) {//facebook分享
            shareType = FACEBOOK;
        } else if (v.getId() == R.id.iv_download) {//保存到本地
            shareType = DOWNLOCAL;
        }
    }

    private void initShard() {
        // The list is reused but cleared, so each tap stacks only the two pieces drawn for that
        // tap.
        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        } else {
            bitmapList.clear();
        }
        // The previous image is recycled to free its pixel memory before a new one is built.
        if (picbitMap != null) {
            picbitMap.recycle();
        }
        picbitMap = null;
        // The public Pictures directory path is resolved on the first tap and kept for later taps.
        if (mSavePath == null) {
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            mSavePath = file.getPath();
        }
        createPicture();
    }

    /**
     * Builds the share image on the main thread, which draws the views, and posts CREATESUCCESS
     * only when a picture was produced. uiHandlerMessage then reads shareType, so the tap handler
     * can set shareType after starting this.
     */
    private void createPicture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Content is drawn before the logo so that the logo ends up below the content in
                // the stacked image.
                screenshot(cl_content);//加载内容
                screenshot(ll_logo);//加载logo
                //合并图片
                picbitMap = compoundBitmap(bitmapList);//拼图

                if (picbitMap != null) {
                    mHandler.sendEmptyMessage(CREATESUCCESS);
                }
            }
        });
    }

    /**
     * 截图
     */
    private void screenshot(View view) {
        // The view must already be laid out with a non-zero size, because Bitmap.createBitmap
        // rejects a zero width or height. RGB_565 stores no alpha, so transparent areas come out
        // opaque.
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        view.draw(canvas);
        if (bmp != null) {
            bitmapList.add(bmp);
        }
    }

    /***
     * 将几个bitMap纵向拼接成一张图
     *
     * @param list bitMap数据
     * @return bitMap
     */
    private Bitmap compoundBitmap(List<Bitmap> list) {
        Paint paint = new Paint();
        // The list must not be empty, since get(0) would throw; createPicture always adds two
        // pieces. The width is the widest piece and the height is the sum. For example, 1080x1600
        // and 1080x200 give 1080x1800.
        int w = list.get(0).getWidth();
        int h = list.get(0).getHeight();

        //宽度取最大值，高度为所有图片高度之和
        for (int i = 1; i < list.size(); i++) {
            if (w < list.get(i).getWidth()) {
                w = list.get(i).getWidth();
            }
            h += list.get(i).getHeight();
        }


        // The canvas is filled with white first, so pieces narrower than the widest one get a
        // white margin on the right.
        Bitmap newBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(getResources().getColor(R.color.public_white));
        // 画第一张图
        canvas.drawBitmap(list.get(0), 0, 0, paint);

        // Each piece's top is the running sum of the heights above it. With heights 1600, 200 and
        // 300, piece 1 lands at 1600 and piece 2 at 1800. The i != 1 test avoids adding the first
        // height twice.
        int top = list.get(0).getHeight();
        //依次合并
        for (int i = 1; i < list.size(); i++) {
            if (i != 1) {
                top += list.get(i - 1).getHeight();
            }
            canvas.drawBitmap(list.get(i), 0, top, paint);
        }
        return newBitmap;
    }

    private void initPermissions() {
        // When permission is missing, the system dialog's outcome returns through
        // onRequestPermissionsResult to onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission), PERMISSION, WRITE_STORAGE);
        } else {
            // Have permission, do the thing!
            onPermissionsOk();
        }

    }

    /**
     * 拥有存储权限
     */
    private void onPermissionsOk() {
        // Saves the current picbitMap and reports the outcome with a toast from the success or
        // failure callback.
        ShareSaveUtils.saveImageToGallery(this, picbitMap, new ShareSaveUtils.OnSaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(UserSportShareActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(UserSportShareActivity.this, getResources().getString(R.string.save_failer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
        // The request code is not checked here, so any grant reported to this activity leads to a
        // save.
        onPermissionsOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> list) {
        // Denials for any other request code are ignored.
        switch (requestCode) {
            case PERMISSION:
                // If the rationale may still be shown, a toast says why it is needed. Otherwise the
                // system will not ask again, so a dialog offers the app settings. Cancelling that
                // dialog closes this screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title), getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvCancelListener(View view) {
                            finish();
                        }

                        @Override
                        public void tvSucceedListener(View view) {
                            // Opens the app's settings screen so the user can grant storage
                            // permission there.
                            AppStart.startUseSetActivity(UserSportShareActivity.this);
                        }
                    });
                    mHintDataDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On return from settings, the permission is checked again: if it is now held the
            // image is saved, otherwise it is requested again.
            case WRITE_SERVER:
                //应用程序设置界面返回
                initPermissions();
                break;
        }

    }
}
