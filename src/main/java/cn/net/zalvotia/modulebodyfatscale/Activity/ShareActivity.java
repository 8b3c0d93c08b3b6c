/*
 * Shows one stored body-fat measurement as a card and turns that card into a picture for a chosen
 * share target. initData looks up the current sub-user, device and record, then fills the header,
 * the weight gauge and a metrics list built by getList, each value coloured and labelled from
 * ScheduleViewBeanUtil range lists. A click on a share icon runs initShard, which captures the
 * card and the code strip, stacks them into picbitMap and posts CREATESUCCESS to mHandler one
 * second later. MyHandler then reads shareType and passes picbitMap to the WeChat or Facebook
 * helper, or starts the storage-permission flow, whose callbacks end in saving the picture to the
 * gallery.
 */
package cn.net.zalvotia.modulebodyfatscale.Activity;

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

import cn.net.zalvotia.modulebodyfatscale.Adapter.ShareAdapter;
import cn.net.zalvotia.modulebodyfatscale.Bean.ShareBean;
import cn.net.zalvotia.modulebodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;
import cn.net.zalvotia.modulebodyfatscale.Util.UnitUtil;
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
 * 描述：分享
 */
public class ShareActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Share buttons; initData hides the WeChat and Facebook ones when HelpAppConfig turns that
     * target off, and the same activity handles clicks on all three through onclickEvent.
     */
    private ImageView iv_wechat, iv_facebook,iv_download;
    private TextView user_tv, weight_tv_value;
    private RoundBgTextView user_iv;
    private RecyclerView weight_rl;
    /**
     * Gauge that places the weight, converted to kg, on the weight range list.
     */
    private ScheduleGradeView_Body weight_sg_standard;
    /**
     * Id read from the "share_data_id" extra; it is 0 when the extra is missing, and then the
     * lookup in initData decides whether anything is shown.
     */
    private long recordId;
    /**
     * Captured pieces of the picture, in drawing order; initShard empties it before each capture
     * so pieces from an earlier click are never stacked again.
     */
    private List<Bitmap> bitmapList;
    /**
     * Composite picture handed to the share and save paths; it is replaced and the old one
     * recycled on every new click.
     */
    private Bitmap picbitMap;
    /**
     * Delivers CREATESUCCESS after the capture; it is bound to the looper of the thread that ran
     * initData.
     */
    private Handler mHandler;
    private User user;
    private Device device;
    private BodyFatRecord bodyFatRecord;
    /**
     * shareType values; 0 means no target chosen yet, and MyHandler's switch has no case for it,
     * so a message then only hides the loading view.
     */
    private final int WECHAT = 0x01;
    private final int FACEBOOK = 0x02;
    private final int DOWNLOCAL = 0x03;
    /**
     * Request code passed to EasyPermissions; onPermissionsDenied only reacts to this code.
     */
    private static final int PERMISSION = 0x65;
    /**
     * Message code posted by createPicture once picbitMap is built.
     */
    private final int CREATESUCCESS = 200;
    private int shareType = 0;
    private TextView tv_about_device;
    private HintDataDialog mHintDataDialog;
    /**
     * Single-element array; onPermissionsDenied checks the rationale for element 0 only.
     */
    private String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String mSavePath;
    /**
     * onActivityResult reacts to this request code by checking storage permission again.
     */
    protected final int WRITE_SERVER = 0x66;
    /**
     * The card area that becomes the top of the shared picture.
     */
    private ConstraintLayout cl_share;
    /**
     * The strip drawn under the card in the shared picture.
     */
    private LinearLayout ll_code;

    /**
     * Layout that must contain every view id looked up in initView.
     */
    @Override
    protected int setLayout() {
        return R.layout.activity_bodyfat_share;
    }

    @Override
    protected void initView() {
        user_iv = findViewById(R.id.user_iv);
        user_tv = findViewById(R.id.user_tv);
        weight_tv_value = findViewById(R.id.weight_tv_value);
        weight_sg_standard = findViewById(R.id.weight_sg_standard);
        weight_rl = findViewById(R.id.weight_rl);
        tv_about_device = findViewById(R.id.tv_about_device);
        cl_share=findViewById(R.id.cl_share);
        ll_code=findViewById(R.id.ll_code);
        // Metric rows are stacked vertically, one ShareBean per row.
        weight_rl.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        iv_wechat = findViewById(R.id.iv_wechat);
        iv_facebook = findViewById(R.id.iv_facebook);
        iv_download = findViewById(R.id.iv_download);
        // Clicks reach onclickEvent with the view id, which picks the share target.
        iv_download.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Hidden buttons can't be clicked, so shareType can't become a disabled target.
        if (!HelpAppConfig.SUPPORT_FACE_BOOK) {
            iv_facebook.setVisibility(View.GONE);
        }
        if (!HelpAppConfig.SUPPORT_WECHAT) {
            iv_wechat.setVisibility(View.GONE);
        }
        // The handler must exist before any click, since createPicture posts to it without a null
        // check.
        mHandler = new WeakReference<android.os.Handler>(new MyHandler()).get();
        setThemetopbar(false, getResources().getColor(R.color.theme_green)
                , getResources().getString(R.string.body_fat_scale_data_share)
                , getResources().getColor(R.color.public_white), 0);
        // Each lookup stops initData on null, so a missing user, device or record leaves the card
        // unfilled but the share buttons still active.
        user = DBHelper.getInstance().findUserId(SPbodyfat.getInstance().getDataSubUserId());
        if (user == null) {
            return;
        }
        device = DBHelper.getInstance().findDevice(SPbodyfat.getInstance().getDeviceeId());
        if (device == null) {
            return;
        }
        // The record is found by sub-user, device and this id together, so an id from another user
        // or device gives null.
        recordId = getIntent().getLongExtra("share_data_id", 0);
        bodyFatRecord = DBHelper.getBodyFat().getDatabyId(user.getSubUserId(), device.getDeviceId(), recordId);
        if (bodyFatRecord == null) {
            return;
        }

        //设置title
        CustomizeInfo customizeInfo = DBHelper.getCustomize()
                .getCustomizeInfo(device.getType(), device.getVid(), device.getPid());
        // The default name comes from the device type; a customize entry with a non-empty name
        // replaces it with the client-specific name.
        String bindName = DeviceTypeUtils.getDeviceBindName(this, device.getType());
        if (customizeInfo != null && !TextUtils.isEmpty(customizeInfo.getName())) {
            bindName = CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(customizeInfo.getCid(), customizeInfo.getName());
        }
        // Line breaks are stripped so the name fits on one title line.
        bindName = bindName.replace("\n", "");
        // Title combines the device name in the black text colour at size 14 with the "scan down"
        // text that carries the app name.
        tv_about_device.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this, bindName
                , getResources().getColor(R.color.blackTextColor), 14
                , getResources().getString(R.string.body_fat_scale_scan_down, getResources().getString(R.string.app_name))));
        //设置单位
        String unit = UnitUtil.weightUnitToString(bodyFatRecord.getWeightUnit());


        //用户
        try {
            // Avatar errors, such as a bad birthday when working out the age, are caught so the
            // rest of the card still fills in.
            AvatarUtils.showAvatar(this, user_iv, 50, user.getPhoto(), user.getSex(), TimeUtils.getAge(user.getBirthday()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nickname in white at size 18, with the record time formatted using "-" as the date
        // separator.
        user_tv.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this, user.getNickname()
                , getResources().getColor(R.color.public_white), 18
                , TimeUtils.getTimeMinuteAll(bodyFatRecord.getCreateTime(), "-")));
        //体重
        float kg = Float.parseFloat(AllUnitUtils.getWeightToKg(bodyFatRecord.getWeightUnit(), bodyFatRecord.getWeight(),
                bodyFatRecord.getWeightPoint()));
        // Weight ranges are built for this user in the record's own unit, so the gauge and the
        // colour use the same thresholds.
        List<ScheduleViewBean> list = ScheduleViewBeanUtil.getInstance().getweight(this,
                new ArrayList<ScheduleViewBean>(), null, user,
                bodyFatRecord.getWeightUnit(), getResources().getStringArray(R.array.weight_status));
        weight_sg_standard.setList(list);
        weight_sg_standard.setValue(kg);
        // The weight text takes the colour of the range the kg value falls in, matching the gauge.
        int carlorieColor = ScheduleViewBeanUtil.getInstance().getColor(this, kg, list);
        weight_tv_value.setTextColor(carlorieColor);
        // The stored weight string is shown as recorded, in big text with the unit name in small
        // text.
        weight_tv_value.setText(com.normevik.modulebase.utils.TextUtils.setTextbignadsmall(this, bodyFatRecord.getWeight()
                , carlorieColor, 35, unit));
        // getList declares Exception, for instance from a non-numeric bone-mass string; on failure
        // the list stays without an adapter.
        try {
            ShareAdapter shareAdapter = new ShareAdapter(this, getList(kg, bodyFatRecord.getWeightUnit(), unit));
            weight_rl.setAdapter(shareAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onclickEvent(int id) {
        // Back finishes at once; any other id starts a capture, even one that matches none of the
        // three share buttons.
        if (id == R.id.title_back) {
            finish();
        } else {
            // The loading view stays until MyHandler gets CREATESUCCESS and hides it.
            showloading();
            // initShard builds the picture before shareType is set. The result arrives as a
            // message on this activity's handler at least 1000 ms later, after this method has
            // returned, so the handler always reads the new shareType.
            initShard();
            if (id == R.id.iv_wechat) {
                shareType = WECHAT;
            } else if (id == R.id.iv_facebook) {
                shareType = FACEBOOK;
            }else if (id == R.id.iv_download) {
                shareType = DOWNLOCAL;
            }
        }

    }

    /**
     * 分享列表数据
     *
     * @param kg 体重kg单位
     */
    private List<ShareBean> getList(float kg, int typeUnit, String weightUnitName) throws Exception {
        // Builds one row per name in share_type_name, pairing it by index with an icon from
        // share_type; indexes 0 to 9 map to BMI, body fat, muscle, water, bone mass, BMR, protein,
        // body age, visceral fat and subcutaneous fat, and any later index gets an empty value.
        List<ShareBean> mList = new ArrayList<>();
        ShareBean shareBean;
        String[] names = getResources().getStringArray(R.array.share_type_name);
        TypedArray bodyfatIconAll = getResources().obtainTypedArray(R.array.share_type);
        String value = "";
        int color = 0;
        boolean isRun = true;
        // For each metric, the colour and the status label come from the same range list, so they
        // always agree; the row is marked valid only when the metric is non-zero.
        for (int i = 0; i < names.length; i++) {
            shareBean = new ShareBean();
            shareBean.setName(names[i]);
            shareBean.setIcon(bodyfatIconAll.getResourceId(i, -1));
            List<ScheduleViewBean> list;
            String flag = "";
            // flag starts empty on each pass, but value, color and isRun are set again in every
            // case, default included, so nothing carries over from the row before.
            switch (i) {
                case 0://BMI
                    list = ScheduleViewBeanUtil.getInstance().getBmi(this,
                            new ArrayList<ScheduleViewBean>(), null,
                            getResources().getStringArray(R.array.weight_status));
                    // The record's BMI value is placed on the BMI ranges to get both the colour
                    // and the status text.
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBmi(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBmi(), list);
                    value = bodyFatRecord.getBmi() + "";
                    if (bodyFatRecord.getBmi() == 0) {//只要等于0 设为false
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 1://体脂率
                    // Body fat, muscle, water, protein, body age and subcutaneous fat ranges
                    // depend on the user, while BMI and visceral fat ranges do not.
                    list = ScheduleViewBeanUtil.getInstance().getBfrlist(this, new ArrayList<ScheduleViewBean>(), null, user, getResources().getStringArray(R.array.bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBfr(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBfr(), list);
                    value = bodyFatRecord.getBfr() + "%";
                    if (bodyFatRecord.getBfr() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 2://肌肉率
                    list = ScheduleViewBeanUtil.getInstance().getMR(this, new ArrayList<ScheduleViewBean>(), null, user, getResources().getStringArray(R.array.rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getRom(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getRom(), list);
                    value = bodyFatRecord.getRom() + "%";
                    if (bodyFatRecord.getRom() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 3://含水率
                    list = ScheduleViewBeanUtil.getInstance().getWater(this, new ArrayList<ScheduleViewBean>(), null, user, getResources().getStringArray(R.array.water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getVwc(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getVwc(), list);
                    value = bodyFatRecord.getVwc() + "%";
                    if (bodyFatRecord.getVwc() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 4://骨量
                    // Bone mass is stored as a string in the record's weight unit, so it is
                    // converted to kg before it is compared with the ranges, the same way as the
                    // weight.
                    float bm = Float.parseFloat(AllUnitUtils.getWeightToKg(typeUnit, bodyFatRecord.getBm(),
                            bodyFatRecord.getWeightPoint()));
                    list = ScheduleViewBeanUtil.getInstance().getBm(this, new ArrayList<ScheduleViewBean>(), null, user, kg, typeUnit, getResources().getStringArray(R.array.water_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bm, list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bm, list);
                    // Shown in the original unit with its name, e.g. "2.6" and "kg" give "2.6kg".
                    value = bodyFatRecord.getBm() + weightUnitName;
                    // Bone mass is a string, so only the exact text "0" counts as missing; "0.0"
                    // would stay valid.
                    if (bodyFatRecord.getBm().equals("0")) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                // BMR ranges depend on the user and the weight in kg.
                case 5://基础代谢
                    list = ScheduleViewBeanUtil.getInstance().getBmr(this, new ArrayList<ScheduleViewBean>(), null, user, kg, getResources().getStringArray(R.array.bfr_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBmr(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBmr(), list);
                    // The decimal part is cut off, not rounded: 1456.8 gives "1456kcal".
                    value = bodyFatRecord.getBmr().intValue() + "kcal";
                    if (bodyFatRecord.getBmr() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 6://蛋白率
                    list = ScheduleViewBeanUtil.getInstance().getproteinrate(this, new ArrayList<ScheduleViewBean>(), null, user, getResources().getStringArray(R.array.rom_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getPp(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getPp(), list);
                    value = bodyFatRecord.getPp() + "%";
                    if (bodyFatRecord.getPp() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 7://身体年龄
                    list = ScheduleViewBeanUtil.getInstance().getBodyAge(this, new ArrayList<ScheduleViewBean>(), null, user, getResources().getStringArray(R.array.bodyage_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getBodyAge(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getBodyAge(), list);
                    value = bodyFatRecord.getBodyAge() + "";
                    if (bodyFatRecord.getBodyAge() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 8://内脏脂肪
                    list = ScheduleViewBeanUtil.getInstance().getVisceralfatindex(this, new ArrayList<ScheduleViewBean>(), null, getResources().getStringArray(R.array.visceralfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getUvi(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getUvi(), list);
                    value = bodyFatRecord.getUvi() + "";
                    if (bodyFatRecord.getUvi() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                case 9://皮下脂肪
                    list = ScheduleViewBeanUtil.getInstance().getSubcutaneousfat(this, new ArrayList<ScheduleViewBean>(), null, user, getResources().getStringArray(R.array.Subcutaneousfat_status));
                    color = ScheduleViewBeanUtil.getInstance().getColor(this, bodyFatRecord.getSfr(), list);
                    flag = ScheduleViewBeanUtil.getInstance().getValue(bodyFatRecord.getSfr(), list);
                    value = bodyFatRecord.getSfr() + "%";
                    if (bodyFatRecord.getSfr() == 0) {
                        isRun = false;
                    } else {
                        isRun = true;
                    }
                    break;
                // Rows past index 9 show " ()" with colour 0 and still count as valid.
                default:
                    value = "";
                    color = 0;
                    isRun = true;
                    break;
            }
            //颜色
            shareBean.setColor(color);
            //状态
            shareBean.setStandard(flag);
            //值
            shareBean.setValue(" (" + value + ")");
            // Rows with a zero value stay in the list but are marked not valid.
            shareBean.setValid(isRun);
            // Row order matches the name array, so the adapter shows metrics in resource order.
            mList.add(shareBean);
        }
        // Every name yields a row, so the list length always equals the name array length.
        return mList;
    }


    /**
     * Resets capture state and starts a new capture; each click builds a picture from scratch.
     */
    private void initShard() {
        // The list is reused after the first click and emptied, so compoundBitmap only sees this
        // capture's two pieces.
        if (bitmapList == null) {
            bitmapList = new ArrayList<>();
        } else {
            bitmapList.clear();
        }
        // The previous composite is recycled before the field is cleared, freeing its pixels
        // before a new, possibly large, ARGB bitmap is made.
        if (picbitMap != null) {
            picbitMap.recycle();
        }
        picbitMap = null;
        // The pictures directory path is looked up once and kept for later clicks.
        if (mSavePath == null) {
            mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        }
        createPicture();

    }

    /**
     * Both views are drawn on the main thread, which owns them, into bitmapList, in a fixed
     * order: the share card first, then the code strip. compoundBitmap stacks them in list order,
     * so swapping the two calls swaps their places in the saved picture.
     */
    private void createPicture() {
        // Posting to the UI thread means the views are drawn at their current laid-out size.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                screenshot(cl_share);
                screenshot(ll_code);
                // Both pieces must be in bitmapList here, since compoundBitmap reads the first
                // entry without checking the size.
                picbitMap = compoundBitmap(bitmapList);
                if (picbitMap != null) {
                    // The message goes through mHandler, so sharing and saving run after
                    // onclickEvent has returned, on the thread that created the handler in initData.
                    mHandler.sendEmptyMessageDelayed(CREATESUCCESS, 1000);
                }
            }
        });
    }

    /**
     * 截图
     */
    private void screenshot(View v) {
        // The view must already be laid out: Bitmap.createBitmap rejects a zero width or height,
        // so capturing before layout throws here.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view's current contents, including every child, into the bitmap at its own
        // size.
        v.draw(canvas);
        // createBitmap returns a bitmap or throws, so this check passes for each bitmap that
        // reaches it.
        if (bitmap != null) {
            bitmapList.add(bitmap);
        }
    }

    /**
     * bitmap合成
     */
    private Bitmap compoundBitmap(List<Bitmap> bitmapList) {
        // Stacks the bitmaps top to bottom, left-aligned, on a white canvas as wide as the widest
        // piece and as tall as all pieces together; the list must hold at least one bitmap.
        Bitmap bitmapAll = null;
        Paint mPaint = new Paint();
        // Starting from the first piece, the width takes the largest piece width and the height
        // adds each later height, e.g. 1080x800 and 1080x200 give 1080x1000.
        int w = bitmapList.get(0).getWidth();
        int h = bitmapList.get(0).getHeight();
        for (int i = 1; i < bitmapList.size(); i++) {
            if (w < bitmapList.get(i).getWidth()) {
                w = bitmapList.get(i).getWidth();
            }
            h = h + bitmapList.get(i).getHeight();
        }
        // ARGB_8888 keeps full colour for the combined picture, whatever config the pieces use.
        bitmapAll = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapAll);
        // Pieces narrower than the canvas leave white on their right side, not transparency.
        canvas.drawColor(getResources().getColor(R.color.public_white));
        // Top offset for the next piece: the sum of the heights of all earlier pieces.
        int splitNum = 0;
        for (int i = 0; i < bitmapList.size(); i++) {
            if (i == 0) {
                splitNum = bitmapList.get(i).getHeight();
                canvas.drawBitmap(bitmapList.get(i), 0, 0, mPaint);
            } else {
                // For index 1 the offset already equals the first height; from index 2 on the
                // height of the piece before is added, so heights 800, 200 and 100 put pieces at
                // 0, 800 and 1000.
                if (i != 1) {
                    splitNum = bitmapList.get(i - 1).getHeight() + splitNum;
                }
                canvas.drawBitmap(bitmapList.get(i), 0, splitNum, mPaint);
            }
        }
        return bitmapAll;
    }


    /**
     * 分享调起
     */
    private class MyHandler extends android.os.Handler {
        /**
         * Runs on the handler's looper after the delay in createPicture; picbitMap is set by then,
         * since the message is only sent when it is non-null.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other message codes are ignored.
            if (msg.what == CREATESUCCESS) {
                MyToast.makeText(ShareActivity.this, getString(R.string.body_fat_create_pic_success),
                        android.widget.Toast.LENGTH_SHORT);
                hiedloading();
                // shareType holds the last button clicked before this message arrives.
                switch (shareType) {
                    case WECHAT:
                        //微信
                        if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
                            // The composite goes to the WeChat helper only after the app check
                            // passes; otherwise the user only sees a toast.
                            ThirdLoginShare.getInstance().wxBitmapShare(picbitMap, 0);
                        } else {
                            MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_wechat_tips), android.widget.Toast.LENGTH_SHORT);
                        }
                        break;
                    case FACEBOOK:
                        //face book分享
                        if (ThirdLoginShare.getInstance().isFacebookInstalled(ShareActivity.this)) {
                            ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, ShareActivity.this);
                        } else {
                            MyToast.makeText(ShareActivity.this, getResources().getString(R.string.not_install_facebook_tips), android.widget.Toast.LENGTH_SHORT);
                        }
                        break;
                    // Saving locally goes through the permission check first; the save itself
                    // happens in onPermissionsOk.
                    case DOWNLOCAL:
                        // Needs picbitMap still set, since the saving path reads it after the
                        // permission result.
                        initPermissions();
                        break;
                }
            }
        }
    }

    /**
     * 判断是否有储存权限
     */
    private void initPermissions() {
        // With permission already granted the picture is saved at once; otherwise EasyPermissions
        // asks and the result comes back through onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission), PERMISSION,
                    WRITE_STORAGE);
        } else {
            // Also reached again from onActivityResult after the user returns from the settings
            // screen.
            onPermissionsOk();
        }
    }

    /**
     * 保存图片到相册
     */
    private void onPermissionsOk() {
        // Writes picbitMap to the gallery and reports the result with a short toast either way.
        ShareSaveUtils.saveImageToGallery(this, picbitMap, new ShareSaveUtils.OnSaveListener() {
            @Override
            public void onSuccess() {
                android.widget.Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_success), android.widget.Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                android.widget.Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_failer), android.widget.Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Only one request code is ever used, so any grant leads straight to saving.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        onPermissionsOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // The toast and the dialog below are shown only for this activity's storage request.
        if (requestCode == PERMISSION) {
            // While the system still allows a rationale, a toast says why it is needed.
            // Otherwise the user can only grant it in settings, so a dialog explains this.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
            } else {
                //提示用户开启权限
                mHintDataDialog = new HintDataDialog(this,
                        getResources().getString(R.string.warm_reminder_title),
                        getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)), new HintDataDialog.DialogListener() {
                    // Cancelling the dialog closes the share screen.
                    @Override
                    public void tvCancelListener(View view) {
                        finish();
                    }

                    @Override
                    public void tvSucceedListener(View view) {
                        // The confirm button opens a screen from AppStart; on return,
                        // onActivityResult checks the permission again if the request code is
                        // WRITE_SERVER.
                        AppStart.startUseSetActivity(ShareActivity.this);
                    }
                });
                // A new dialog is made on each denial and kept in mHintDataDialog.
                mHintDataDialog.show();
            }
        }
    }


    /**
     * System permission results are forwarded so EasyPermissions can call onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Only WRITE_SERVER triggers a new permission check; other request codes pass through to the
     * base class alone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WRITE_SERVER) {
            //从设置中返回重新判断权限并进行下一步
            initPermissions();
        }
    }
}
