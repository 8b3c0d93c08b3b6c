/*
 * Shows one eight-electrode body-fat measurement as a shareable card, and turns that card into a
 * single image for WeChat, Facebook or the photo gallery. initData loads the current user, the
 * bound device and the record whose id arrives in the intent. It then fills the weight, per-limb
 * fat and muscle texts, and a graded metric list built by getList. A tap on a share icon snapshots
 * the card and the code strip, stacks them with compoundBitmap and posts CREATESUCCESS;
 * uiHandlerMessage then acts on the shareType chosen by that tap. Saving locally first goes
 * through the storage permission flow, which ends in onPermissionsOk or in the denial dialog.
 */
package zalvotia.net.eightscale.Activity;

import cn.net.zalvotia.modulebodyfatscale.Adapter.ShareAdapter;
import zalvotia.net.eightscale.BaseConfig;
import cn.net.zalvotia.modulebodyfatscale.Bean.ShareBean;
import zalvotia.net.eightscale.R;
import zalvotia.net.eightscale.SPEightbodyfat;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;

import android.Manifest;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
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

import com.normevik.greendaolib.bean.CustomizeInfo;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.EightBodyFatRecord;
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
import com.normevik.modulebase.utils.ScheduleViewBeanUtil;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.RoundBgTextView;
import com.normevik.modulethird.ThirdLoginShare;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * The three share codes are stored in shareType by onClick and read back in uiHandlerMessage;
     * shareType keeps 0 until a share icon is tapped, and 0 falls to the default branch, which
     * does nothing.
     */
    private final int WECHAT = 1;
    private final int FACEBOOK = 2;
    private final int DOWNLOCAL = 3;
    /**
     * Message code posted once the composite image exists.
     */
    private final int CREATESUCCESS = 200;
    private RecyclerView weight_rl;
    private ScheduleGradeView_Body weight_sg_standard;
    private TextView weight_tv_value, muscle_tv_top_r, muscle_tv_center_r, muscle_tv_top_l, muscle_tv_bottom_r, muscle_tv_bottom_l;
    private TextView fat_tv_top_r, fat_tv_center_r, fat_tv_top_l, fat_tv_bottom_r, fat_tv_bottom_l;
    private TextView tv_about_device;
    private RoundBgTextView user_iv;
    private TextView user_tv;
    private User user;
    private ImageView iv_wechat, iv_facebook, iv_download;
    private LinearLayout ll_code;
    /**
     * Holds the latest composite image; initShard recycles it before a new one is built, so only
     * one composite is kept alive at a time.
     */
    private Bitmap picbitMap;
    private Device device;
    private long recordId;
    private EightBodyFatRecord eightBodyFatRecord;
    /**
     * Set once to the public Pictures directory on the first share tap and kept for later taps.
     */
    private String mSavePath;
    private int shareType = 0;
    private HintDataDialog mHintDataDialog;
    private ConstraintLayout cl_share;
    private ConstraintLayout layout_cl_share;
    /**
     * Reused buffer for the snapshots of one share tap, filled in order by screenshot: card first,
     * then the code strip.
     */
    private List<Bitmap> bitmapList;
    /**
     * Request code for the runtime storage request; onPermissionsDenied only reacts to this code.
     */
    private static final int PERMISSION = 101;
    private String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code that onActivityResult treats as a cue to check the storage permission again.
     */
    protected final int WRITE_SERVER = 102;

    @Override
    protected int getLayoutId() {
        // Layout that supplies every view id looked up in initView.
        return R.layout.activity_eight_body_fat_share;
    }

    @Override
    protected void initView() {
        user_iv = findViewById(R.id.user_iv);
        user_tv = findViewById(R.id.user_tv);
        fat_tv_top_r = findViewById(R.id.fat_tv_top_r);
        fat_tv_center_r = findViewById(R.id.fat_tv_center_r);
        fat_tv_top_l = findViewById(R.id.fat_tv_top_l);
        fat_tv_bottom_r = findViewById(R.id.fat_tv_bottom_r);
        fat_tv_bottom_l = findViewById(R.id.fat_tv_bottom_l);
        weight_tv_value = findViewById(R.id.weight_tv_value);
        muscle_tv_top_r = findViewById(R.id.muscle_tv_top_r);
        muscle_tv_center_r = findViewById(R.id.muscle_tv_center_r);
        muscle_tv_top_l = findViewById(R.id.muscle_tv_top_l);
        muscle_tv_bottom_r = findViewById(R.id.muscle_tv_bottom_r);
        muscle_tv_bottom_l = findViewById(R.id.muscle_tv_bottom_l);
        weight_sg_standard = findViewById(R.id.weight_sg_standard);
        weight_rl = findViewById(R.id.weight_rl);
        tv_about_device = findViewById(R.id.tv_about_device);
        cl_share = findViewById(R.id.cl_share);
        layout_cl_share = findViewById(R.id.layout_cl_share);
        // The share card gets its background in code, so the snapshot taken from it includes that
        // drawable.
        layout_cl_share.setBackgroundResource(R.drawable.bg_btn_white_dialog);
        ll_code = findViewById(R.id.ll_code);
        // Metric rows stack vertically; their adapter is attached later in initData.
        weight_rl.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        iv_wechat = findViewById(R.id.iv_wechat);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_download = findViewById(R.id.iv_download);
        // All three icons share one listener; onClick tells them apart by view id.
        iv_download.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Share buttons for services switched off in the app config are hidden, so onClick can
        // only receive taps for the enabled ones.
        if (!HelpAppConfig.SUPPORT_FACE_BOOK){
            iv_facebook.setVisibility(View.GONE);
        }
        if (!HelpAppConfig.SUPPORT_WECHAT){
            iv_wechat.setVisibility(View.GONE);
        }
        setTitle(getResources().getString(R.string.eight_body_fat_scale_share_title)
                , getResources().getColor(R.color.public_white), getResources().getColor(R.color.theme_green));
        whoTitleShow(true, R.mipmap.back_white, false, 0);
        // Each lookup below must succeed in turn: user, then device, then record. A missing one
        // returns early and leaves the card unfilled, and any later share tap snapshots the empty
        // layout.
        user = DBHelper.getInstance().findUserId(SPEightbodyfat.getInstance().getCurrenSubUserId());
        if (user == null) {
            return;
        }
        device = DBHelper.getInstance().findDevice(SPEightbodyfat.getInstance().getDeviceeId());
        if (device == null) {
            return;
        }
        // Falls back to 0 when the intent carries no record id; the lookup below then uses 0 as
        // the id.
        recordId = getIntent().getLongExtra(BaseConfig.SHARE_DATA_ID, 0);
        // The record is matched on user, device and id together, so an id belonging to another
        // user or device gives null.
        eightBodyFatRecord = DBHelper.getEightBodyFat().getOneData(user.getSubUserId(), device.getDeviceId(), recordId);
        if (eightBodyFatRecord == null) {
            return;
        }
        CustomizeInfo mustInfo = DBHelper.getCustomize().getCustomizeInfo(device.getType(), device.getVid(), device.getPid());
        String aboutDeviceString = getResources().getString(R.string.eight_electrode_measurement);
        // The default eight-electrode label is replaced only when a customize row exists for this
        // device's type, vid and pid and that row has a non-empty name.
        if (mustInfo != null && !TextUtils.isEmpty(mustInfo.getName())) {
            aboutDeviceString = CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(mustInfo.getCid(), mustInfo.getName());
        }
        // Line breaks are removed from the device label so it sits on one line ahead of the
        // scan-to-download text.
        tv_about_device.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(ShareActivity.this, aboutDeviceString.replace("\n", ""), getResources().getColor(R.color.blackTextColor), 14, getResources().getString(R.string.eight_body_fat_scale_scan_down, getResources().getString(R.string.app_name))));

        // Every mass text below uses this unit string, because the raw values are shown in the
        // unit stored with the record.
        String eightWeightUnitStr = UnitUtil.weightUnitToString(eightBodyFatRecord.getWeightUnit());


        // A failure while drawing the avatar is only printed, so the rest of the card is still
        // filled.
        try {
            AvatarUtils.showAvatar(this, user_iv, 50, user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        user_tv.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(ShareActivity.this, user.getNickname()
                , getResources().getColor(R.color.public_white), 18, TimeUtils.getTimeMinuteAll(eightBodyFatRecord.getCreateTime(), "-")));

        // Weight is converted to a kilogram string and parsed, because the grading ranges work in
        // kg. A string that is not a number throws NumberFormatException here, outside any try
        // block.
        float weightkg = Float.parseFloat(AllUnitUtils.getWeightToKg(eightBodyFatRecord.getWeightUnit(), eightBodyFatRecord.getWeight(), eightBodyFatRecord.getWeightPoint()));
        List<ScheduleViewBean> list;
        list = ScheduleViewBeanUtil.getInstance().getweight(this,
                new ArrayList<>(), null, user, eightBodyFatRecord.getWeightUnit(), getResources().getStringArray(R.array.eight_weight_status));
        weight_sg_standard.setList(list);
        weight_sg_standard.setValue(weightkg);
        // The colour of the grade band that holds the kg value is used for the big weight text, so
        // weight text and scale agree.
        int color = ScheduleViewBeanUtil.getInstance().getColor(this, weightkg, list);
        weight_tv_value.setTextColor(color);
        // The number shown is the record's own weight in its own unit, not the kg value used for
        // grading.
        weight_tv_value.setText(com.normevik.modulebase.utils.TextUtils.setTextbignadsmall(this, eightBodyFatRecord.getWeight(), color, 35, eightWeightUnitStr));

        // Each fat text formats the record's value for one body segment with the shared unit; the
        // five muscle texts below follow the same pattern.
        fat_tv_top_r.setText(getResources().getString(R.string.eight_body_fat_scale_fat, eightBodyFatRecord.getFatMassRightTop(), eightWeightUnitStr));
        fat_tv_top_l.setText(getResources().getString(R.string.eight_body_fat_scale_fat, eightBodyFatRecord.getFatMassLeftTop(), eightWeightUnitStr));
        fat_tv_bottom_r.setText(getResources().getString(R.string.eight_body_fat_scale_fat, eightBodyFatRecord.getFatMassRightBottom(), eightWeightUnitStr));
        fat_tv_bottom_l.setText(getResources().getString(R.string.eight_body_fat_scale_fat, eightBodyFatRecord.getFatMassLeftBottom(), eightWeightUnitStr));
        fat_tv_center_r.setText(getResources().getString(R.string.eight_body_fat_scale_fat, eightBodyFatRecord.getFatMassBody(), eightWeightUnitStr));

        muscle_tv_top_r.setText(getResources().getString(R.string.eight_body_fat_scale_muscle, eightBodyFatRecord.getMusleMassRightTop(), eightWeightUnitStr));
        muscle_tv_top_l.setText(getResources().getString(R.string.eight_body_fat_scale_muscle, eightBodyFatRecord.getMusleMassLeftTop(), eightWeightUnitStr));
        muscle_tv_bottom_r.setText(getResources().getString(R.string.eight_body_fat_scale_muscle, eightBodyFatRecord.getMusleMassRightBottom(), eightWeightUnitStr));
        muscle_tv_bottom_l.setText(getResources().getString(R.string.eight_body_fat_scale_muscle, eightBodyFatRecord.getMusleMassLeftBottom(), eightWeightUnitStr));
        muscle_tv_center_r.setText(getResources().getString(R.string.eight_body_fat_scale_muscle, eightBodyFatRecord.getMusleMassBody(), eightWeightUnitStr));

        // getList declares Exception; if it fails the trace is printed and the metric list is left
        // without an adapter.
        try {
            ShareAdapter shareAdapter = new ShareAdapter(ShareActivity.this, getList(weightkg, eightBodyFatRecord.getWeightUnit(), eightWeightUnitStr));
            weight_rl.setAdapter(shareAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds one ShareBean per name in eight_share_type_name. Each position gets an icon from the
     * parallel eight_share_type array and a grade, colour and value text from the switch.
     * Positions past 9 keep colour 0, an empty standard and a value of " ()".
     */
    private List<ShareBean> getList(float weightkg, int weightUnit, String eightWeightUnitStr) throws Exception {
        String[] str = getResources().getStringArray(R.array.eight_share_type_name);
        TypedArray array = getResources().obtainTypedArray(R.array.eight_share_type);
        List<ShareBean> mShareBeanList = new ArrayList<>();
        for (int i = 0; i < str.length; i++) {
            ShareBean shareBean = new ShareBean();
            shareBean.setName(str[i]);
            // An entry with no resource id yields -1 as the icon.
            shareBean.setIcon(array.getResourceId(i, -1));
            Integer color = 0;
            String standard = "";
            String value = "";
            // The switch index is the row position, so the name and icon arrays must list the
            // metrics in this same order for each row to show its own values.
            switch (i) {
                case 0: {
                    List<ScheduleViewBean> listbmi = ScheduleViewBeanUtil.getInstance().getBmi(this,
                            new ArrayList<>(), null, getResources().getStringArray(R.array.eight_weight_status));
                    // Colour and grade label both come from the same band list, so a row's colour
                    // always matches its label.
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getBmi(), listbmi);
                    standard =ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getBmi(), listbmi);
                    value = eightBodyFatRecord.getBmi() + "";
                    break;
                }
                case 1: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getBfrlist(this,
                            new ArrayList<>(), null, user, getResources().getStringArray(R.array.eight_bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getBfr(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getBfr(), list);
                    value = eightBodyFatRecord.getBfr() + "%";
                    break;
                }
                case 2: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getMR(this,
                            new ArrayList<>(), null, user , getResources().getStringArray(R.array.eight_rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getRom(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getRom(), list);
                    value = eightBodyFatRecord.getRom() + "%";
                    break;
                }
                case 3: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getWater(this
                            , new ArrayList<>(), null, user, getResources().getStringArray(R.array.eight_water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getVwc(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getVwc(), list);
                    value = eightBodyFatRecord.getVwc() + "%";
                    break;
                }
                // Bone mass is converted to kg for grading against ranges that are built from the
                // kg weight. It is still displayed in the record's unit, e.g. a stored 6.2 with
                // unit string "lb" shows as 6.2lb, while the kg figure picks the band.
                case 4: {
                    float bmlfloat = Float.parseFloat(AllUnitUtils.getWeightToKg(weightUnit
                            , eightBodyFatRecord.getBm(), eightBodyFatRecord.getWeightPoint()));
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getBm(this
                            , new ArrayList<>(), null, user, weightkg, weightUnit, getResources().getStringArray(R.array.eight_water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bmlfloat, list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(bmlfloat, list);
                    value = eightBodyFatRecord.getBm() + eightWeightUnitStr;
                    break;
                }
                case 5: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getBmr(this
                            , new ArrayList<>(), null, user, weightkg, getResources().getStringArray(R.array.eight_bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getBmr(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getBmr(), list);
                    // intValue truncates rather than rounds, so a stored 1523.8 is shown as
                    // "1523kcal".
                    value = eightBodyFatRecord.getBmr().intValue() + "kcal";
                    break;
                }
                case 6: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getproteinrate(this
                            , new ArrayList<>(), null, user, getResources().getStringArray(R.array.eight_rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getPp(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getPp(), list);
                    value = eightBodyFatRecord.getPp() + "%";
                    break;
                }
                case 7: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getBodyAge(this
                            , new ArrayList<>(), null, user, getResources().getStringArray(R.array.eight_bodyage_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getBodyAge(), list);
                    standard =ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getBodyAge(), list);
                    value = eightBodyFatRecord.getBodyAge() + "";
                    break;
                }
                case 8: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getVisceralfatindex(this
                            , new ArrayList<>(), null, getResources().getStringArray(R.array.eight_visceralfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getUvi(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getUvi(), list);
                    value = eightBodyFatRecord.getUvi() + "";
                    break;
                }
                case 9: {
                    List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getSubcutaneousfat(this,
                            new ArrayList<>(), null, user, getResources().getStringArray(R.array.eight_Subcutaneousfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, eightBodyFatRecord.getSfr(), list);
                    standard = ScheduleViewBeanUtil.getInstance().getValue(eightBodyFatRecord.getSfr(), list);
                    value = eightBodyFatRecord.getSfr() + "%";
                    break;
                }
            }
            shareBean.setColor(color);
            shareBean.setStandard(standard);
            // Every value is wrapped in a leading space and parentheses after grading, e.g. a
            // body-fat value of 22.5 becomes " (22.5%)".
            value = " (" + value + ")";
            shareBean.setValue(value);
            mShareBeanList.add(shareBean);
        }
        return mShareBeanList;
    }

    @Override
    protected void onClickRight() {

    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // Only CREATESUCCESS is acted on; it is posted by createPicture once a composite exists,
        // and shareType decides where that composite goes.
        switch (msg.what) {
            case CREATESUCCESS:
                switch (shareType) {
                    case WECHAT:
                        // Sharing goes ahead only if the app is installed; otherwise a toast
                        // explains, and picbitMap stays in memory until the next tap.
                        if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
                            ThirdLoginShare.getInstance().wxBitmapShare(picbitMap,0);
                        } else {
                            MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                        }
                        break;
                    case FACEBOOK:
                        if (ThirdLoginShare.getInstance().isFacebookInstalled(this)) {
                            ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, this);
                        } else {
                            MyToast.makeText(this, getResources().getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
                        }
                        break;
                    case DOWNLOCAL:
                        // Saving needs the storage permission, so the save runs through
                        // initPermissions instead of directly.
                        initPermissions();
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The snapshot is built before shareType is assigned. This order works because
        // createPicture only queues CREATESUCCESS on mHandler, and shareType is read when that
        // message is handled, not during initShard.
        initShard();
        if (v.getId() == R.id.iv_wechat) {
            shareType = WECHAT;
        } else if (v.getId() == R.id.iv_facebook) {
            shareType = FACEBOOK;
        } else if (v.getId() == R.id.iv_download) {
            shareType = DOWNLOCAL;
        }
    }

    /**
     * Resets per-tap state before a new image is built: the snapshot list is emptied (or created
     * on first use) and the previous composite is recycled and cleared. This keeps the old bitmaps
     * out of the new image and frees their memory.
     */
    private void initShard() {
        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        } else {
            bitmapList.clear();
        }
        if (null != picbitMap) {
            picbitMap.recycle();
        }
        picbitMap = null;
        if (null == mSavePath) {
            mSavePath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getPath();
        }
        createPicture();
    }

    private void createPicture() {
        // Drawing views must happen on the UI thread; when called from onClick this is already the
        // UI thread, so the block runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The order of these two calls sets the order of bitmapList, which compoundBitmap
                // stacks top to bottom: card above, code strip below.
                screenshot(cl_share);
                screenshot(ll_code);
                picbitMap = compoundBitmap(bitmapList);
                if (picbitMap != null) {
                    mHandler.sendEmptyMessage(CREATESUCCESS);
                }
            }
        });
    }

    /**
     * Renders the view at its current laid-out size into an RGB_565 bitmap, which has no alpha
     * channel, and appends it to bitmapList. A view with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException, so the view must already be laid out.
     */
    private void screenshot(View v) {
        int view_width = v.getWidth();
        int view_height = v.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(view_width, view_height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        if (null != bitmap) {
            bitmapList.add(bitmap);
        }
    }

    /**
     * Stacks the bitmaps vertically on a white canvas: the width is the widest input and the
     * height is the sum of all heights. Narrower images are left-aligned with white to their
     * right. The list must hold at least one bitmap, since element 0 is read directly; here it
     * always holds the two snapshots.
     */
    private Bitmap compoundBitmap(List<Bitmap> bitmaps) {
        Paint paint = new Paint();
        int widthOne = bitmaps.get(0).getWidth();
        int heightOne = bitmaps.get(0).getHeight();

        for (int i = 1; i < bitmaps.size(); i++) {
            if (widthOne < bitmaps.get(i).getWidth()) {
                widthOne = bitmaps.get(i).getWidth();
            }
            heightOne = heightOne + bitmaps.get(i).getHeight();
        }
        // Example: a 1080x1600 card and a 1080x300 code strip give a 1080x1900 result.
        Bitmap bitmap = Bitmap.createBitmap(widthOne, heightOne, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling white first keeps the uncovered area to the right of narrower images from
        // staying transparent in the ARGB_8888 result.
        canvas.drawColor(getResources().getColor(R.color.public_white));
        canvas.drawBitmap(bitmaps.get(0), 0, 0, paint);
        int height = bitmaps.get(0).getHeight();
        // Each image is placed at the running total of the heights above it. For heights h0, h1
        // and h2, image 1 is drawn at y=h0 and image 2 at y=h0+h1. Skipping the add when i is 1
        // avoids counting h0 twice.
        for (int i = 1; i < bitmaps.size(); i++) {
            if (i != 1) {
                height = bitmaps.get(i - 1).getHeight() + height;
            }
            canvas.drawBitmap(bitmaps.get(i), 0, height, paint);
        }
        return bitmap;
    }

    private void initPermissions() {
        // When the permission is missing, EasyPermissions shows the rationale and requests it
        // under PERMISSION. The answer comes back through onRequestPermissionsResult into
        // onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission),
                    PERMISSION, WRITE_STORAGE);
        } else {
            onPermissionsOk();
        }
    }

    private void onPermissionsOk() {
        // Writes the current composite to the gallery and reports the outcome with a toast. It
        // relies on picbitMap having been built by the share tap that led here.
        ShareSaveUtils.saveImageToGallery(this, picbitMap, new ShareSaveUtils.OnSaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(ShareActivity.this, ShareActivity.this.getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(ShareActivity.this, ShareActivity.this.getResources().getString(R.string.save_failer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Any grant reported by EasyPermissions goes straight to saving, whatever the request
        // code.
        onPermissionsOk();
    }

    /**
     * If the system will still show a rationale, a toast says why it is needed. Otherwise a
     * dialog offers to open the settings screen, and cancelling that dialog closes this screen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Denials under any other request code are ignored.
        switch (requestCode) {
            case PERMISSION:
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(this, getResources().getString(R.string.warm_reminder_title),
                            getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)),
                            new HintDataDialog.DialogListener() {
                                @Override
                                public void tvCancelListener(View view) {
                                    ShareActivity.this.finish();
                                }

                                @Override
                                public void tvSucceedListener(View view) {
                                    AppStart.startUseSetActivity(ShareActivity.this);
                                }
                            });
                    mHintDataDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are passed to EasyPermissions so it can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result under WRITE_SERVER runs the permission check again, so a permission granted
        // elsewhere leads straight to saving the existing composite; if it is still missing, the
        // request is repeated.
        switch (requestCode) {
            case WRITE_SERVER:
                initPermissions();
                break;

            default:
                break;
        }
    }
}
