/*
 * Loads one body fat record and fills a share card with it. The record is found from the sub-user
 * and device ids stored in WifiSPbodyfat and the record id passed in the intent. The card shows
 * the avatar and name, a weight gauge, and a list of metric rows built by getList, each with a
 * range label and a color. Tapping a share or download button captures the card view and the code
 * strip below it as two bitmaps, stacks them into one image and posts a delayed CREATESUCCESS
 * message. MyHandler then reads shareType and sends picbitMap to WeChat or Facebook, or saves it
 * to the gallery after a storage permission check. bitmapList, picbitMap and shareType are shared
 * by the click, capture and handler steps.
 */
package cn.net.zalvotia.wifibodyfatscale.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.net.zalvotia.modulecustomize.CustomizeInfoUtils;
import cn.net.zalvotia.modulebodyfatscale.Adapter.ShareAdapter;
import cn.net.zalvotia.modulebodyfatscale.Bean.ShareBean;
import cn.net.zalvotia.wifibodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.bean.CustomizeInfo;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.HelpAppConfig;
import com.normevik.modulebase.bodyfatView.ScheduleGradeView_Body;
import com.normevik.modulebase.bodyfatView.ScheduleViewBean;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.AllUnitUtils;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.ScheduleViewBeanUtil;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.RoundBgTextView;
import com.normevik.modulethird.ThirdLoginShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so the storage request started in initPermissions
 * reports back through onPermissionsGranted and onPermissionsDenied.
 */
public class ShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    private RoundBgTextView user_iv;
    private TextView user_tv, weight_tv_value;

    private ScheduleGradeView_Body weight_sg_standard;
    private RecyclerView weight_rl;
    private TextView tv_about_device;
    private Device device;
    private ImageView iv_facebook, iv_wechat, iv_download;
    private HintDataDialog mHintDataDialog;
    private BodyFatRecord bodyFatRecord;
    private User user;
    private long recordId;
    private ConstraintLayout cl_share;
    private LinearLayout ll_code;
    /**
     * Composite image from the latest capture. It is recycled and replaced on every new tap, and
     * it is read by the handler and by the gallery save.
     */
    private Bitmap picbitMap;
    /**
     * Per-view captures in draw order, cl_share first and ll_code second. The list is emptied
     * before each capture.
     */
    private List<Bitmap> bitmapList;
    /**
     * Share targets stored in shareType. CREATESUCCESS is the message id for a finished capture.
     */
    private final int WECHAT = 1;
    private final int FACEBOOK = 2;
    private final int DOWNLOCAL = 3;
    private final int CREATESUCCESS = 200;
    /**
     * Stays 0 until a share button is tapped, and 0 matches none of the handler branches.
     */
    private int shareType = 0;
    private String mSavePath;
    /**
     * Request code for the storage permission request. onPermissionsDenied reacts only to this
     * code.
     */
    private static final int PERMISSION = 101;
    private String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code checked in onActivityResult to run the permission check again.
     */
    protected final int WRITE_SERVER = 102;
    /**
     * Receives CREATESUCCESS from createPicture, so it must be set before the first capture.
     */
    private Handler mHandler;

    @Override
    protected int setLayout() {
        return R.layout.activity_wifi_bodyfat_share;
    }

    @Override
    protected void initView() {
        user_iv = findViewById(R.id.user_iv);
        user_tv = findViewById(R.id.user_tv);
        weight_tv_value = findViewById(R.id.weight_tv_value);
        weight_sg_standard = findViewById(R.id.weight_sg_standard);
        weight_rl = findViewById(R.id.weight_rl);
        tv_about_device = findViewById(R.id.tv_about_device);
        cl_share = findViewById(R.id.cl_share);
        ll_code = findViewById(R.id.ll_code);
        // Vertical list for the metric rows built by getList.
        weight_rl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        iv_wechat = findViewById(R.id.iv_wechat);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_download = findViewById(R.id.iv_download);
        // The three buttons share one listener, and onclickEvent tells them apart by view id.
        iv_download.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Buttons for unsupported share channels are hidden, so a tap can never set their
        // shareType values.
        if (!HelpAppConfig.SUPPORT_FACE_BOOK) {
            iv_facebook.setVisibility(View.GONE);
        }
        if (!HelpAppConfig.SUPPORT_WECHAT) {
            iv_wechat.setVisibility(View.GONE);
        }
        // The handler is created before the early returns below, so a capture started on a screen
        // whose record failed to load still has a handler to post to.
        mHandler = new WeakReference<>(new MyHandler()).get();
        setThemetopbar(false, getResources().getColor(R.color.theme_green), getResources().getString(R.string.body_fat_scale_wifi_data_share), getResources().getColor(R.color.public_white), 0);
        // Each lookup below returns early on null and leaves the views unfilled. Later lookups
        // need ids from earlier ones: the sub-user id and device id feed the record query.
        user = DBHelper.getInstance().findUserId(WifiSPbodyfat.getInstance().getDataSubUserId());
        if (user == null) {
            return;
        }
        device = DBHelper.getInstance().findDevice(WifiSPbodyfat.getInstance().getDeviceeId());
        if (device == null) {
            return;
        }
        // Without a "share_data_id" extra the id is 0, and the record query runs with that id.
        recordId = getIntent().getLongExtra("share_data_id", 0);
        bodyFatRecord = DBHelper.getBodyFat().getDatabyId(user.getSubUserId(), device.getDeviceId(), recordId);
        if (bodyFatRecord == null) {
            return;
        }
        CustomizeInfo customizeInfo = DBHelper.getCustomize().getCustomizeInfo(device.getType(), device.getVid(), device.getPid());
        String deviceBindName = DeviceTypeUtils.getDeviceBindName(this, device.getType());
        // A customized entry with a non-empty name replaces the default bind name with the
        // client-specific one.
        if (customizeInfo != null && !TextUtils.isEmpty(customizeInfo.getName())) {
            deviceBindName = CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(customizeInfo.getCid(), customizeInfo.getName());
        }
        // Line breaks are removed from the bind name so it renders on one line in the footer.
        tv_about_device.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this, deviceBindName.replace("\n", ""), getResources().getColor(R.color.blackTextColor), 14, getResources().getString(R.string.body_fat_scale_wifi_scan_down, getResources().getString(R.string.app_name))));
        // Unit label of the record, shown after the weight and in the BM row.
        final String WeightUint = UnitUtil.weightUnitToString(bodyFatRecord.getWeightUnit());
        try {
            // Avatar failures are caught and logged so the rest of the card still fills.
            AvatarUtils.showAvatar(this, user_iv, 50, user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        user_tv.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this, user.getNickname(), getResources().getColor(R.color.public_white), 18, TimeUtils.getTimeMinuteAll(bodyFatRecord.getCreateTime(), "-")));
        // Weight in kg, parsed from the record's stored weight, unit and decimal places. The
        // gauge, the weight color and the BM and BMR ranges in getList all work in kg.
        float weightValue = Float.parseFloat(AllUnitUtils.getWeightToKg(bodyFatRecord.getWeightUnit(), bodyFatRecord.getWeight(), bodyFatRecord.getWeightPoint()));
        // Range bands for the gauge, built for this user and the record's unit, with labels from
        // weight_status.
        List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getweight(this, new ArrayList<>(), null, user, bodyFatRecord.getWeightUnit(),
                getResources().getStringArray(R.array.weight_status));
        weight_sg_standard.setList(list);

        weight_sg_standard.setValue(weightValue);

        // Color of the band that contains weightValue, also used for the number text.
        int color = ScheduleViewBeanUtil.getInstance().getColor(this, weightValue, list);
        weight_tv_value.setTextColor(color);
        // The number shown is the stored weight in the record's own unit, not the kg value,
        // followed by the unit label.
        weight_tv_value.setText(com.normevik.modulebase.utils.TextUtils.setTextbignadsmall(this, bodyFatRecord.getWeight(), color, 35, WeightUint));
        try {
            // getList can throw. The exception is logged and the list is left without an adapter.
            ShareAdapter fatShareAdapter = new ShareAdapter(this, getList(weightValue, bodyFatRecord.getWeightUnit(), WeightUint));
            weight_rl.setAdapter(fatShareAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onclickEvent(int id) {
        // The back button closes the screen; every other id starts a capture.
        if (id == R.id.title_back) {
            finish();
        } else {
            // The loading indicator stays visible until MyHandler handles CREATESUCCESS.
            showloading();
            initShard();
            // shareType is set after the capture has run. It still takes effect because
            // it is read only when CREATESUCCESS is handled, and that message is posted with a one
            // second delay. Any id other than the three buttons still runs a capture and keeps the
            // previous shareType. The initial 0 matches no share branch.
            if (id == R.id.iv_wechat) {
                shareType = WECHAT;
            } else if (id == R.id.iv_facebook) {
                shareType = FACEBOOK;
            } else if (id == R.id.iv_download) {
                shareType = DOWNLOCAL;
            }
        }
    }


    /**
     * Builds one row per entry in share_type_name, taking the icon at the same index in
     * share_type. Indices 0 to 9 each map to one record field. The field's range bands give the
     * row its color and label, the field is formatted with its unit, and a zero reading marks the
     * row invalid. Indices past 9 get an empty value and color 0 and stay valid. For example, a
     * BFR of 22.5 gives the value " (22.5%)".
     */
    private List<ShareBean> getList(float weightKg, int weightUint, String weightUnitStr) throws Exception {
        String[] naemList = this.getResources().getStringArray(R.array.share_type_name);
        TypedArray icons = this.getResources().obtainTypedArray(R.array.share_type);
        String value;
        int color = 0;
        String standard = "";
        List<ShareBean> shareList = new ArrayList<>();
        for (int i = 0; i < naemList.length; i++) {
            ShareBean shardBean = new ShareBean();
            shardBean.setName(naemList[i]);
            // Gives -1 when the array has no resource at this index.
            shardBean.setIcon(icons.getResourceId(i, -1));
            // Stays true for the default branch. Each metric branch sets it to whether its reading
            // is non-zero.
            boolean isVIP = true;
            switch (i) {
                case 0://BMI
                    List<ScheduleViewBean> bmilist = ScheduleViewBeanUtil.getInstance().getBmi(this, new ArrayList<>(), null,
                            getResources().getStringArray(R.array.weight_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBmi(), bmilist);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBmi(), bmilist);
                    value = bodyFatRecord.getBmi() + "";
                    isVIP = bodyFatRecord.getBmi() != 0;
                    break;
                case 1://BFR
                    List<ScheduleViewBean> bfrlist = ScheduleViewBeanUtil.getInstance().getBfrlist(this, new ArrayList<>(), null, user, getResources().getStringArray(R.array.bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBfr(), bfrlist);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBfr(), bfrlist);
                    value = bodyFatRecord.getBfr() + "%";
                    isVIP = bodyFatRecord.getBfr() != 0;
                    break;
                case 2://ROM
                    List<ScheduleViewBean> rolList = ScheduleViewBeanUtil.getInstance().getMR(this, new ArrayList<>(), null, user, getResources().getStringArray(R.array.rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getRom(), rolList);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getRom(), rolList);
                    value = bodyFatRecord.getRom() + "%";
                    isVIP = bodyFatRecord.getRom() != 0;
                    break;

                case 3://VWC
                    List<ScheduleViewBean> vwcList = ScheduleViewBeanUtil.getInstance().getWater(this, new ArrayList<>(), null, user,
                            getResources().getStringArray(R.array.water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getVwc(), vwcList);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getVwc(), vwcList);
                    value = bodyFatRecord.getVwc() + "%";
                    isVIP = bodyFatRecord.getVwc() != 0;
                    break;
                case 4://BM
                    // BM is stored as a string in the record's unit. It is converted to kg for the
                    // range lookup, while the displayed value keeps the stored string and the unit
                    // label.
                    float bmValue = Float.parseFloat(AllUnitUtils.getWeightToKg(weightUint, bodyFatRecord.getBm(), bodyFatRecord.getWeightPoint()));
                    List<ScheduleViewBean> bmlist = ScheduleViewBeanUtil.getInstance().getBm(this, new ArrayList<>(), null, user, weightKg, weightUint,
                            getResources().getStringArray(R.array.water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bmValue, bmlist);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bmValue, bmlist);
                    value = bodyFatRecord.getBm() + "" + weightUnitStr;
                    // Only the exact string "0" marks this row invalid.
                    isVIP = !bodyFatRecord.getBm().equals("0");
                    break;
                case 5://BMR
                    List<ScheduleViewBean> bmrlist = ScheduleViewBeanUtil.getInstance().getBmr(this, new ArrayList<>(), null, user, weightKg,
                            getResources().getStringArray(R.array.bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBmr(), bmrlist);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBmr(), bmrlist);
                    // BMR is truncated to a whole number, so 1523.8 shows as " (1523kcal)".
                    value = bodyFatRecord.getBmr().intValue() + "kcal";
                    isVIP = bodyFatRecord.getBmr() != 0;
                    break;
                case 6://PP
                    List<ScheduleViewBean> PPList = ScheduleViewBeanUtil.getInstance().getproteinrate(this, new ArrayList<>(), null, user,
                            getResources().getStringArray(R.array.rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getPp(), PPList);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getPp(), PPList);
                    value = bodyFatRecord.getPp() + "%";
                    isVIP = bodyFatRecord.getPp() != 0;
                    break;
                case 7://bodyAge
                    List<ScheduleViewBean> bodyAgeList = ScheduleViewBeanUtil.getInstance().getBodyAge(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.bodyage_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBodyAge(), bodyAgeList);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBodyAge(), bodyAgeList);
                    value = bodyFatRecord.getBodyAge() + "";
                    isVIP = bodyFatRecord.getBodyAge() != 0;
                    break;
                case 8://visceralFat
                    List<ScheduleViewBean> visceralFatlist = ScheduleViewBeanUtil.getInstance().getVisceralfatindex(this, new ArrayList<>(), null,
                            getResources().getStringArray(R.array.visceralfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getUvi(), visceralFatlist);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getUvi(), visceralFatlist);
                    value = bodyFatRecord.getUvi() + "";
                    isVIP = bodyFatRecord.getUvi() != 0;
                    break;
                case 9://Subcutaneousfat
                    List<ScheduleViewBean> subcutaneousfatList = ScheduleViewBeanUtil.getInstance().getSubcutaneousfat(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.Subcutaneousfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getSfr(), subcutaneousfatList);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getSfr(), subcutaneousfatList);
                    value = bodyFatRecord.getSfr() + "%";
                    isVIP = bodyFatRecord.getSfr() != 0;
                    break;
                default:
                    value = "";
                    color = 0;
                    standard = "";
                    break;
            }
            shardBean.setColor(color);
            shardBean.setStandard(standard);
            // Every value is wrapped in a leading space and parentheses before display.
            shardBean.setValue(" (" + value + ")");
            shardBean.setValid(isVIP);
            shareList.add(shardBean);
        }
        return shareList;
    }

    /**
     * Resets capture state before a new capture. The per-view list is emptied and the previous
     * composite is recycled, so a new tap never stacks onto old images or keeps the earlier
     * composite's memory.
     */
    private void initShard() {
        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        } else {
            bitmapList.clear();
        }
        if (picbitMap != null) {
            picbitMap.recycle();
        }
        picbitMap = null;
        // The pictures directory path is looked up once and kept for later taps.
        if (mSavePath == null) {
            mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        }
        createPicture();
    }

    /**
     * 生成长截图
     */
    private void createPicture() {
        // The capture runs on the main thread, which draws these views. The order of the two
        // screenshot calls sets the layout of the image: cl_share on top and ll_code below it. If
        // compounding returns null, no message is sent and the loading indicator stays up.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenshot(cl_share);
                screenshot(ll_code);
                picbitMap = ShareActivity.this.compoundBitmap(bitmapList);
                if (picbitMap != null) {
                    mHandler.sendEmptyMessageDelayed(CREATESUCCESS, 1000);
                }
            }
        });
    }

    /**
     * 获取指定Activity的某一块的截屏
     */
    private void screenshot(View v) {
        // Captures the view at its current laid-out size by drawing it onto a new bitmap and
        // appending that bitmap to bitmapList. A view with zero width or height makes
        // Bitmap.createBitmap throw, so both views must already be measured. RGB_565 stores no
        // alpha and uses two bytes per pixel.
        View cacheView = v;
        Bitmap bitmap = Bitmap.createBitmap(cacheView.getWidth(), cacheView.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        cacheView.draw(canvas);
        if (bitmap != null) {
            bitmapList.add(bitmap);
        }
    }

    /**
     * Stacks bitmaps vertically, all left-aligned at x 0, on a white ARGB_8888 canvas. The width
     * is that of the widest input and the height is the sum of all heights. For inputs of
     * 1080x1600 and 1080x300 the result is 1080x1900, with the second drawn at y 1600. Narrower
     * inputs leave white to their right. An empty list throws on the first get(0).
     */
    private Bitmap compoundBitmap(List<Bitmap> bitmaps) {
        Paint paint = new Paint();
        // 计算合成后Bitmap的宽度和高度
        int bitW = bitmaps.get(0).getWidth();
        int bitH = bitmaps.get(0).getHeight();
        for (int i = 1; i < bitmaps.size(); i++) {
            if (bitW < bitmaps.get(i).getWidth()) {
                bitW = bitmaps.get(i).getWidth();
            }
            bitH += bitmaps.get(i).getHeight();
        }
        // 创建合成后的Bitmap
        Bitmap bmp = Bitmap.createBitmap(bitW, bitH, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bmp);
        canvasTemp.drawColor(getResources().getColor(R.color.public_white));
        // 合成Bitmap
        int tempH = bitmaps.get(0).getHeight();
        canvasTemp.drawBitmap(bitmaps.get(0), 0, 0, paint);
        // For index 1, tempH already holds the first bitmap's height. From index 2 on it adds the
        // height of the bitmap just before, so in the example above a third input would start at y
        // 1900.
        for (int i = 1; i < bitmaps.size(); i++) {
            if (i != 1) {
                tempH += bitmaps.get(i - 1).getHeight();
            }
            canvasTemp.drawBitmap(bitmaps.get(i), 0, tempH, paint);
        }
        return bmp;
    }

    /**
     * Saves at once when write access is already held. Otherwise the request result comes back
     * through onRequestPermissionsResult and EasyPermissions to onPermissionsGranted or
     * onPermissionsDenied.
     */
    private void initPermissions() {
        if (EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            onPermissionsOk();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission), PERMISSION, WRITE_STORAGE);
        }
    }

    /**
     * Writes the current picbitMap to the gallery and reports the outcome with a toast.
     */
    private void onPermissionsOk() {
        //保存图片
        ShareSaveUtils.saveImageToGallery(this, picbitMap, new ShareSaveUtils.OnSaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_failer), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Once the request is granted, the composite that was already built is saved straight away.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        onPermissionsOk();
    }

    /**
     * If a rationale may still be shown, a toast says why permission is needed. Otherwise a dialog either
     * finishes this screen or calls AppStart.startUseSetActivity.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case PERMISSION:
                // Only the first entry of WRITE_STORAGE is checked, and it is that array's only
                // entry.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                    return;
                }
                mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title), getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvCancelListener(View view) {
                        finish();
                    }

                    @Override
                    public void tvSucceedListener(View view) {
                        AppStart.startUseSetActivity(ShareActivity.this);
                    }
                });
                mHintDataDialog.show();
                break;
            default:
                break;
        }

    }

    /**
     * Forwards the raw result to EasyPermissions, which calls this activity's granted or denied
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ShareActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result under WRITE_SERVER runs the permission check again, so the save goes ahead if
        // access was granted in the meantime.
        switch (requestCode) {
            case WRITE_SERVER:
                initPermissions();
                break;
        }
    }

    /**
     * A non-static inner class, so it reads shareType and picbitMap as they are when the message
     * is handled, not when it was posted.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CREATESUCCESS:
                    // Hides the loading indicator before dispatching on shareType. A shareType of
                    // 0 stops here with just the toast.
                    MyToast.makeText(ShareActivity.this, getString(R.string.body_fat_scale_wifi_create_pic_success), Toast.LENGTH_SHORT);
                    hiedloading();
                    switch (shareType) {
                        case WECHAT:
                            if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
                                // Shares only when the WeChat app is reported installed; otherwise
                                // a toast explains why.
                                ThirdLoginShare.getInstance().wxBitmapShare(picbitMap, 0);

                            } else {
                                MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                            }
                            break;
                        case FACEBOOK:
                            if (ThirdLoginShare.getInstance().isFacebookInstalled(ShareActivity.this)) {
                                ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, ShareActivity.this);
                            } else {
                                MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
                            }
                            break;
                        case DOWNLOCAL:
                            // Saving goes through the storage permission check first.
                            initPermissions();
                            break;
                    }
                    break;
            }

        }
    }


}
