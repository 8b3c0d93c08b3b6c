/*
 * Shows one stored body-fat measurement for the current sub-user and device as a share card, then
 * renders that card to one image that can be sent to WeChat or Facebook or saved to the gallery.
 * initView binds the views, and initData loads the user, device and record and fills the header,
 * the weight gauge and the metric list built by getList. A share click runs initShard and
 * createPicture, which capture cl_share and ll_code into bitmapList and stitch them with
 * compoundBitmap into picbitMap. After 1000 ms a CREATESUCCESS message reaches MyHandler, which
 * acts on the shareType the click set. Saving first passes a storage-permission check through
 * EasyPermissions.
 */
package zalvotia.net.modulebroadcastscale.Activity;

import cn.net.zalvotia.modulebodyfatscale.Activity.BaseActivity;
import cn.net.zalvotia.modulebodyfatscale.Adapter.ShareAdapter;
import cn.net.zalvotia.modulebodyfatscale.Bean.ShareBean;
import zalvotia.net.modulebroadcastscale.R;
import zalvotia.net.modulebroadcastscale.Util.SPBroadCastBodyFat;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.net.zalvotia.modulecustomize.CustomizeInfoUtils;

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
 * 分享测量结果
 */

public class ShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks{

    /**
     * Loaded in initData from the sub-user id kept in SPBroadCastBodyFat. When it is null,
     * initData returns before any data view is filled.
     */
    private User user;
    /**
     * Loaded from the device id kept in SPBroadCastBodyFat. It selects which record is shown and
     * which device name heads the card.
     */
    private Device device;
    private TextView weight_tv_value;
    private ScheduleGradeView_Body weight_sg_standard;
    private TextView user_tv;
    private RoundBgTextView user_iv;
    private RecyclerView weight_rl;
    /**
     * Read from the "share_data_id" extra, with 0 when the extra is absent.
     */
    private long recordId;
    /**
     * Looked up by sub-user, device and recordId. It feeds both the header and every row that
     * getList builds.
     */
    private BodyFatRecord bodyFatRecord;
    private ImageView iv_wechat, iv_facebook, iv_download;
    /**
     * Request codes for shareType and the message code MyHandler waits for. shareType 0 matches no
     * case, so the handler then only hides the loading view.
     */
    private final int WECHAT = 0x01, FACEBOOK = 0x02, DOWNLOCAL = 0x03, CREATESUCCESS = 200;
    private int shareType = 0;
    private ConstraintLayout cl_share;
    private LinearLayout ll_code;
    private TextView tv_about_device;

    /**
     * The stitched share image. initShard recycles it before each new capture, and it is read by
     * MyHandler and onPermissionsOk.
     */
    private Bitmap picbitMap;
    //待截取的bitmap
    private List<Bitmap> bitmapList;
    private String mSavePath;
    private Handler mHandler;
    //权限
    private static final int PERMISSION = 101;
    //权限
    private String[] WRITE_STORAGE = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * onActivityResult runs the storage-permission check again when a result comes back with this
     * request code.
     */
    protected final int WRITE_SERVER = 102;

    @Override
    protected int setLayout() {
        return R.layout.activity_bodyfat_broad_share;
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
        // The metric rows are stacked vertically, top to bottom in getList order.
        weight_rl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        iv_wechat = findViewById(R.id.iv_wechat);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_download = findViewById(R.id.iv_download);
        // The activity itself is the click listener for the three share icons.
        iv_download.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Icons for platforms the build config turns off are hidden, so their clicks cannot start
        // a capture.
        if (!HelpAppConfig.SUPPORT_FACE_BOOK) {
            iv_facebook.setVisibility(View.GONE);
        }
        if (!HelpAppConfig.SUPPORT_WECHAT) {
            iv_wechat.setVisibility(View.GONE);
        }
        // The no-argument Handler binds to the looper of the thread running initData. Messages
        // posted by the capture are therefore handled on that thread.
        mHandler = new WeakReference<Handler>(new MyHandler()).get();
        setThemetopbar(false, getResources().getColor(R.color.theme_green), getResources().getString(R.string.broad_body_fat_scale_data_share), getResources().getColor(R.color.public_white), 0);
        // Each early return below leaves the remaining views with their layout defaults, because
        // later steps need the user, the device and the record.
        user = DBHelper.getInstance().findUserId(SPBroadCastBodyFat.getInstance().getDataSubUserId());
        if (user == null) {
            return;
        }
        device = DBHelper.getInstance().findDevice(SPBroadCastBodyFat.getInstance().getDeviceeId());
        if (device == null) {
            return;
        }
        // With a missing extra, recordId is 0, and the lookup below is then made with id 0.
        recordId = getIntent().getLongExtra("share_data_id", 0);
        bodyFatRecord = DBHelper.getBodyFat().getDatabyId(user.getSubUserId(), device.getDeviceId(), recordId);
        if (bodyFatRecord == null) {
            return;
        }
        // The default name comes from the device type. A customize entry for this type, vid and
        // pid with a non-empty name replaces it with the client-specific bind name.
        CustomizeInfo customizeInfo = DBHelper.getCustomize().getCustomizeInfo(device.getType(), device.getVid(), device.getPid());
        String mStr = DeviceTypeUtils.getDeviceBindName(this, device.getType());
        if (customizeInfo != null && !TextUtils.isEmpty(customizeInfo.getName())){
            mStr = CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(customizeInfo.getCid(), customizeInfo.getName());
        }
        // Newlines are stripped from the name before it is joined with the scan-to-download hint,
        // which embeds the app name.
        tv_about_device.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this,
                mStr.replace("\n", ""), getResources().getColor(R.color.blackTextColor), 14,
                getResources().getString(R.string.broad_body_fat_scale_scan_down,getResources().getString(R.string.app_name))));
        String unit = UnitUtil.weightUnitToString(bodyFatRecord.getWeightUnit());
        // Avatar errors are caught so that the nickname, weight and list below are still filled.
        try {
            AvatarUtils.showAvatar(this, user_iv, 50, user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        user_tv.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this, user.getNickname(), getResources().getColor(R.color.public_white), 18,
                TimeUtils.getTimeMinuteAll(bodyFatRecord.getCreateTime(), "-")));
        float weightKg = Float.parseFloat(AllUnitUtils.getWeightToKg(bodyFatRecord.getWeightUnit(), bodyFatRecord.getWeight(), bodyFatRecord.getWeightPoint()));
        // Weight ranges for this user and unit, labelled with the weight status strings. setValue
        // then places weightKg on them, and getColor picks the colour of the range it falls in.
        List<ScheduleViewBean> weight = ScheduleViewBeanUtil.getInstance().getweight(this, new ArrayList<>(), null,
                user, bodyFatRecord.getWeightUnit(), getResources().getStringArray(R.array.broad_body_fat_weight_status));
        weight_sg_standard.setList(weight);
        weight_sg_standard.setValue(weightKg);
        int color = ScheduleViewBeanUtil.getInstance().getColor(this, weightKg, weight);
        weight_tv_value.setTextColor(color);
        weight_tv_value.setText(com.normevik.modulebase.utils.TextUtils.setTextbignadsmall(this,bodyFatRecord.getWeight(), color, 35,
                unit));
        // getList declares Exception. A failure here leaves the RecyclerView without an adapter,
        // while the header and gauge stay filled.
        try {
            ShareAdapter adapter = new ShareAdapter(this, getList(weightKg,bodyFatRecord.getWeightUnit(),unit));
            weight_rl.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onclickEvent(int id) {
        // Every click other than back starts a fresh capture. shareType can be set after
        // initShard() builds the picture because MyHandler runs on this same thread, so
        // handleMessage cannot run before this method returns. An unknown id keeps the previous
        // shareType.
        if (id == R.id.title_back) {
            finish();
        } else {
            // The loading view is hidden only in MyHandler, when CREATESUCCESS arrives.
            showloading();
            initShard();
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
     * Builds one ShareBean per entry of the name array. Index i picks the metric in the switch and
     * also the icon from the parallel share_type typed array, with -1 when no resource is there.
     * For each metric it builds the ranges, then the colour and status label where the reading
     * falls, then the value text with its suffix. A zero reading is flagged through
     * setValid(false). For example, a body-fat rate of 22.5 gives value "22.5%", stored as "
     * (22.5%)".
     */
    private List<ShareBean> getList(float weightKg,int weightUnit,String weightUint) throws Exception {
        String[] name = getResources().getStringArray(R.array.broad_body_fat_share_type_name);
        @SuppressLint("ResourceType") TypedArray id = getResources().obtainTypedArray(R.array.share_type);
        List<ShareBean> mList = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            ShareBean info = new ShareBean();
            // value starts empty, so indices past 9 fall to default and produce the text " ()"
            // with colour 0.
            String value = "", str_value;
            int color = 0;
            info.setName(name[i]);
            info.setIcon(id.getResourceId(i, -1));
            boolean isValue = true;
            switch (i) {
                case 0://BMI
                    // BMI ranges take no user argument. The value is shown without a unit.
                    List<ScheduleViewBean> bmi = ScheduleViewBeanUtil.getInstance().getBmi(this, new ArrayList<>(), null,
                            getResources().getStringArray(R.array.broad_body_fat_weight_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBmi(), bmi);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBmi(), bmi);
                    value = "" + bodyFatRecord.getBmi();
                    if (bodyFatRecord.getBmi() == 0) {
                        isValue = false;
                    }
                    break;
                case 1://体脂率
                    List<ScheduleViewBean> bfr = ScheduleViewBeanUtil.getInstance().getBfrlist(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.broad_body_fat_bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBfr(), bfr);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBfr(), bfr);
                    value = bodyFatRecord.getBfr() + "%";
                    if (bodyFatRecord.getBfr() == 0) {
                        isValue = false;
                    }
                    break;
                case 2://骨骼肌率
                    List<ScheduleViewBean> mr = ScheduleViewBeanUtil.getInstance().getMR(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.broad_body_fat_rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getRom(), mr);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getRom(), mr);
                    value = bodyFatRecord.getRom() + "%";
                    if (bodyFatRecord.getRom() == 0) {
                        isValue = false;
                    }
                    break;
                case 3://水分
                    List<ScheduleViewBean> water = ScheduleViewBeanUtil.getInstance().getWater(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.broad_body_fat_water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getVwc(), water);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getVwc(), water);
                    value = bodyFatRecord.getVwc() + "%";
                    if (bodyFatRecord.getVwc() == 0) {
                        isValue = false;
                    }
                    break;
                case 4:
                    // bm comes back as a String in the record's weight unit. It is converted to kg
                    // for the range lookup, and its ranges are built from the total weightKg.
                    float weightKg1 = Float.parseFloat(AllUnitUtils.getWeightToKg(weightUnit, bodyFatRecord.getBm(), bodyFatRecord.getWeightPoint()));
                    List<ScheduleViewBean> bm = ScheduleViewBeanUtil.getInstance().getBm(this, new ArrayList<>(), null,
                            user, weightKg, weightUnit, getResources().getStringArray(R.array.broad_body_fat_water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, weightKg1, bm);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(weightKg1, bm);
                    // The display keeps the record's unit, so 45.2 with unit text "kg" becomes
                    // "45.2kg".
                    value = bodyFatRecord.getBm() + weightUint;
                    // This is a string comparison, so only the exact text "0" marks the reading as
                    // missing.
                    if (bodyFatRecord.getBm().equals("0")) {
                        isValue = false;
                    }
                    break;
                case 5: //基础代谢
                    List<ScheduleViewBean> bmr = ScheduleViewBeanUtil.getInstance().getBmr(this, new ArrayList<>(), null,
                            user, weightKg, getResources().getStringArray(R.array.broad_body_fat_bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBmr(), bmr);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBmr(), bmr);
                    // intValue truncates, so 1456.8 is shown as "1456kcal" while the range lookup
                    // above uses the full value.
                    value = bodyFatRecord.getBmr().intValue() + "kcal";
                    if (bodyFatRecord.getBmr() == 0) {
                        isValue = false;
                    }
                    break;
                case 6://蛋白质
                    List<ScheduleViewBean> proteinrate = ScheduleViewBeanUtil.getInstance().getproteinrate(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.broad_body_fat_rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getPp(), proteinrate);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getPp(), proteinrate);
                    value = bodyFatRecord.getPp() + "%";
                    if (bodyFatRecord.getPp() == 0) {
                        isValue = false;
                    }
                    break;
                case 7://年龄
                    // Body age is shown as a bare number with no suffix.
                    List<ScheduleViewBean> bodyage = ScheduleViewBeanUtil.getInstance().getBodyAge(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.broad_body_fat_bodyage_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBodyAge(), bodyage);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBodyAge(), bodyage);
                    value = bodyFatRecord.getBodyAge() + "";
                    if (bodyFatRecord.getBodyAge() == 0) {
                        isValue = false;
                    }
                    break;
                case 8://内脂
                    // The visceral-fat index, like BMI, is ranged without the user.
                    List<ScheduleViewBean> visceralfatindex = ScheduleViewBeanUtil.getInstance().getVisceralfatindex(this, new ArrayList<>(), null,
                            getResources().getStringArray(R.array.broad_body_fat_visceralfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getUvi(), visceralfatindex);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getUvi(), visceralfatindex);
                    value = bodyFatRecord.getUvi() + "";
                    if (bodyFatRecord.getUvi() == 0) {
                        isValue = false;
                    }
                    break;
                case 9://皮下脂肪
                    List<ScheduleViewBean> subcize = ScheduleViewBeanUtil.getInstance().getSubcutaneousfat(this, new ArrayList<>(), null,
                            user, getResources().getStringArray(R.array.broad_body_fat_Subcutaneousfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getSfr(), subcize);
                    str_value = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getSfr(), subcize);
                    value = bodyFatRecord.getSfr() + "%";
                    if (bodyFatRecord.getSfr() == 0) {
                        isValue = false;
                    }
                    break;
                default:
                    str_value = "";
                    break;
            }
            // Every row is added even when isValue is false. Only the valid flag marks a zero
            // reading.
            info.setColor(color);
            info.setStandard(str_value);
            info.setValue(" (" + value + ")");
            info.setValid(isValue);
            mList.add(info);
        }
        return mList;
    }

    /**
     * Runs on the looper that mHandler was created on. It reacts only to CREATESUCCESS, and
     * createPicture sends that only when picbitMap is non-null.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CREATESUCCESS) {
                // Loading is hidden before dispatch, so it also closes for shareType 0.
                hiedloading();
                switch (shareType) {
                    case WECHAT:
                        // When the app is not installed, a toast is shown and picbitMap is kept,
                        // so nothing is sent.
                        if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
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
                        // Saving goes through the permission check, which saves at once if access
                        // is already granted or else requests it.
                        initPermissions();
                        break;
                }
            }
        }
    }

    /**
     * This must run before createPicture. screenshot appends to bitmapList and compoundBitmap
     * stitches whatever the list holds, so without the clear a second share would stack the
     * earlier captures on top.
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
        if (mSavePath == null) {
            mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        }
        createPicture();
    }


    /**
     * 生成截图
     */

    private void createPicture() {
        // The views are drawn on the UI thread. When this is already the UI thread, the runnable
        // runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Capture order decides the layout: cl_share becomes the top of the image and
                // ll_code is placed below it.
                screenshot(cl_share);
                screenshot(ll_code);
                picbitMap = compoundBitmap(bitmapList);
                if (picbitMap != null) {
                    // The 1000 ms delay passes between building the image and the share or save
                    // step.
                    mHandler.sendEmptyMessageDelayed(CREATESUCCESS,1000);
                }
            }
        });

    }

    /**
     * 截图
     *
     * @param view 控件
     */
    private void screenshot(View view) {
        // The bitmap is sized to the view's current laid-out size. Bitmap.createBitmap throws when
        // either size is 0, which happens when the view has not been laid out. RGB_565 has no
        // alpha, so the pieces are opaque.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        if (bitmap != null) {
            bitmapList.add(bitmap);
        }
    }

    /**
     * bitmap拼接
     *
     * @param bitmaps 拼接的集合
     * @return bitmap
     */
    private Bitmap compoundBitmap(List<Bitmap> bitmaps) {
        // The result is as wide as the widest piece and as tall as all pieces together. For
        // example, 1080x1500 and 1080x300 give 1080x1800, with the second piece drawn at top 1500.
        // Narrower pieces stay left-aligned over the white fill. An empty list throws at get(0).
        Paint paint = new Paint();
        int width = bitmaps.get(0).getWidth();
        int height = bitmaps.get(0).getHeight();
        for (int i = 1; i < bitmaps.size(); i++) {
            if (width < bitmaps.get(i).getWidth()) {
                width = bitmaps.get(i).getWidth();
            }
            height += bitmaps.get(i).getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        canvasTemp.drawColor(getResources().getColor(R.color.public_white));
        //先绘制第一张图
        canvasTemp.drawBitmap(bitmaps.get(0), 0, 0, paint);
        //绘制除了第一张的所有图
        int top = bitmaps.get(0).getHeight();
        // top starts at the height of piece 0. Each later piece adds the height of the piece
        // before it, so piece 2 lands at h0+h1.
        for (int i = 1; i < bitmaps.size(); i++) {
            if (i != 1) {
                top += bitmaps.get(i - 1).getHeight();
            }
            canvasTemp.drawBitmap(bitmaps.get(i), 0, top, paint);
        }
        return bitmap;
    }



    /**
     * 判断写入权限问题
     */

    private void initPermissions() {
        // The request result comes back through onRequestPermissionsResult, which forwards it to
        // EasyPermissions, and EasyPermissions then calls onPermissionsGranted or
        // onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission), PERMISSION, WRITE_STORAGE);
        } else {
            onPermissionsOk();
        }

    }


    /**
     * Holds the most recent settings dialog built in onPermissionsDenied.
     */
    private HintDataDialog mHintDataDialog;

    /**
     * Writes the current picbitMap through ShareSaveUtils and reports the outcome with a toast
     * from each callback.
     */
    private void onPermissionsOk() {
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
     * requestCode is not checked, so any grant routed here saves the current image.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        onPermissionsOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only the PERMISSION request code is handled, and other codes are ignored.
        switch (requestCode) {
            case PERMISSION:
                // While a rationale can still be shown, a toast says why it is needed. Otherwise a
                // dialog offers the settings screen, and cancelling it closes this activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(ShareActivity.this, getResources().getString(R.string.warm_reminder_title),
                            getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)), new HintDataDialog.DialogListener() {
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
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without this forwarding, EasyPermissions would never call onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back with WRITE_SERVER runs the check again, so a permission granted meanwhile
        // leads straight to saving.
        if (requestCode == WRITE_SERVER) {
            //检查权限
            initPermissions();
        }
    }

}
