/*
 * Shows a share card for the current sub-user and glucose meter, then captures that card as a
 * bitmap to share through WeChat or Facebook or to save to the gallery. The card holds the avatar,
 * name and device label, counts of low, normal and high readings, and a curve of the records the
 * database returns. initView binds the views, and initData fills them and posts DATASUCCESS, so
 * the curve is drawn 300 ms later through uiHandlerMessage. A click stores the target in whoClick,
 * and createPicture captures ll_screenshot and posts CREATESUCCESS. uiHandlerMessage then routes
 * the bitmap by whoClick, and a gallery save first passes the EasyPermissions check.
 */
package zalvotia.net.modulebloodglucose.Activity;

import zalvotia.net.modulebloodglucose.R;
import zalvotia.net.modulebloodglucose.Utils.BloodGlucoseStandard;
import zalvotia.net.modulebloodglucose.Utils.BloodUnit;
import zalvotia.net.modulebloodglucose.Utils.SPGlucose;
import zalvotia.net.modulebloodglucose.View.CurveBean;
import zalvotia.net.modulebloodglucose.View.CurveView;
import zalvotia.net.modulebloodglucose.View.GraphView;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.net.zalvotia.modulecustomize.CustomizeInfoUtils;

import com.normevik.greendaolib.bean.BloodSugarRecord;
import com.normevik.greendaolib.bean.CustomizeInfo;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.HelpAppConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.AvatarUtils;
import com.normevik.modulebase.utils.BitmapScreenUtils;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.widget.RoundBgTextView;
import com.normevik.modulethird.ThirdLoginShare;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pub.devrel.easypermissions.EasyPermissions;

public class ShareActivity extends BaseActivity implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

    /**
     * These are message codes for mHandler: CREATESUCCESS carries the captured bitmap in msg.obj,
     * while DATASUCCESS only asks for the curve to be drawn.
     */
    private final int CREATESUCCESS = 1;
    private final int DATASUCCESS = 2;
    private TextView tv_name, tv_statistics, tv_normal, tv_low, tv_high, tv_weChat;
    private TextView tv_facebook, tv_download,tv_device_name;
    private LinearLayout ll_screenshot;
    private RoundBgTextView roundBgTextView;
    private GraphView graphView;
    private CurveView curveView;
    private User mUser;
    private Device mDevice;
    private ImageView iv_device_icon;
    /**
     * Holds the share target of the last click: 0 for WeChat, 1 for Facebook and 2 for saving to
     * the gallery; it stays -1 until a button is clicked.
     */
    private int whoClick = -1;
    private List<BloodSugarRecord> bloodSugarRecords;
    /**
     * Holds the latest captured card; initShard recycles it before every new capture, so it is
     * valid only until the next click.
     */
    private Bitmap picbitMap;
    /**
     * Built by initData and handed to curveView when DATASUCCESS arrives.
     */
    private List<CurveBean> curveBeans;

    @Override
    protected int getLayoutId() {
        return R.layout.blood_glucosr_activity_share;
    }
    private String[] WRITE_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * WRITE_SERVER is the request code that onActivityResult answers by checking storage
     * permission again; PERMISSION tags the runtime request so onPermissionsDenied can recognise
     * it.
     */
    protected final int WRITE_SERVER = 102;
    private static final int PERMISSION = 101;

    @Override
    protected void initView() {
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_statistics = (TextView) findViewById(R.id.tv_statistics);
        tv_normal = (TextView) findViewById(R.id.tv_normal);
        tv_low = (TextView) findViewById(R.id.tv_low);
        tv_high = (TextView) findViewById(R.id.tv_high);
        tv_weChat = (TextView) findViewById(R.id.tv_weChat);
        tv_facebook = (TextView) findViewById(R.id.tv_facebook);
        tv_download = (TextView) findViewById(R.id.tv_download);
        tv_device_name = (TextView)findViewById( R.id.tv_device_name);
        iv_device_icon = (ImageView) findViewById(R.id.iv_device_icon);
        curveView = (CurveView) findViewById(R.id.curveView);
        graphView = findViewById(R.id.graphView);
        roundBgTextView = (RoundBgTextView) findViewById(R.id.roundBgTextView);
        ll_screenshot = (LinearLayout) findViewById(R.id.ll_screenshot);
        setTitle("", getResources().getColor(R.color.bloodglucos_them)
                , getResources().getColor(R.color.bloodglucos_them), false);
        setBackIcon(R.drawable.back_white);

    }

    private HintDataDialog mHintDataDialog;

    @Override
    protected void onClickRight() {

    }

    @Override
    protected void initData() {
        if (!HelpAppConfig.SUPPORT_FACE_BOOK) {
            tv_facebook.setVisibility(View.GONE);
        }
        if (!HelpAppConfig.SUPPORT_WECHAT) {
            tv_weChat.setVisibility(View.GONE);
        }
        // Both lookups use ids stored in SPGlucose, and if the user or the device is missing the
        // method stops before anything else is filled.
        if ((mUser = DBHelper.getInstance().findUserId(SPGlucose.getInstance().getSubUserId())) == null){
            return;
        }
        if ((mDevice = DBHelper.getInstance().findDevice(SPGlucose.getInstance().getDeviceeId())) == null){
            return;
        }
        //头像
        try {
            // Any exception while building the avatar, such as one from unboxing a null sex with
            // intValue(), is printed, and the rest of the card is still filled.
            AvatarUtils.showAvatar(this,  roundBgTextView, 100,
                    mUser.getPhoto(), mUser.getSex().intValue(), TimeUtils.getAge(mUser.getBirthday()));
        }catch (Exception e){
            e.printStackTrace();
        }




        tv_name.setText(mUser.getNickname());

        // A customised name for this device's type, vid and pid replaces the default glucometer
        // label only when it exists and is not empty; the name is trimmed and its line breaks are
        // removed before setTitleText joins it with the download text.
        CustomizeInfo mCustomizeInfo=   DBHelper.getCustomize().getCustomizeInfo(mDevice.getType(),mDevice.getVid(),mDevice.getPid());
        String name= getResources().getString(R.string.device_type_name_glucometer);
        if (mCustomizeInfo!=null&&!TextUtils.isEmpty(mCustomizeInfo.getName())){
            name= CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(mCustomizeInfo.getCid(),mCustomizeInfo.getName());
        }
        tv_device_name.setText(com.normevik.modulebase.utils.TextUtils.setTitleText(this,name.trim().replace("\n",""),getResources().getColor(R.color.blackTextColor),14,getResources().getString(R.string.bloodsugar_down_app, getResources().getString(R.string.app_name))));
        //设备
        GlideShowImgUtil.showDefaultImg(this, DeviceTypeUtils.getDeviceImage(mDevice.getType()),mDevice.getIconUrl(), iv_device_icon);

        //最近7天的数据
        List listBean = DBHelper.getBloodSugar().get56Record(mDevice.getDeviceId(), mUser.getAppUserId(), mUser.getSubUserId());
        // Set to zero first so the label is still right when no list comes back.
        tv_statistics.setText(getResources().getString(R.string.bloodsugar_week_test_time, "0"));
        if (listBean == null) {
            return;
        }
        curveBeans = new ArrayList<>();
        bloodSugarRecords = new ArrayList<>();
        // These labels are indexed by each record's timeType, so every stored timeType must be a
        // valid index into this array.
        timeType = getResources().getStringArray(R.array.bloodglucose_test_time);
        try {
            tv_statistics.setText(getResources().getString(R.string.bloodsugar_week_test_time, listBean.size() + ""));
            for (Object bean : listBean) {
                BloodSugarRecord bloodSugarRecord = (BloodSugarRecord) bean;
                // A result of 0 counts as low, 1 as normal and 2 as high; any other result is left
                // out of all three counts but still gets a curve point.
                int standard = BloodGlucoseStandard.getStandardText(0, bloodSugarRecord.getTimeType(), bloodSugarRecord.getBsValue(), bloodSugarRecord.getBsUnit());
                if (standard == 0) {
                    low++;
                } else if (standard == 1) {
                    normal++;
                } else if (standard == 2) {
                    high++;
                }
                CurveBean curveBean = new CurveBean();
                // The converted value is what the curve plots, and it also picks the point's
                // colour below.
                curveBean.setValue(BloodUnit.unitConvert(bloodSugarRecord.getBsUnit(), 1, bloodSugarRecord.getBsValue()));
                // A null bsPoint is written back as 0 on the record so the comparison below can
                // unbox it.
                if (bloodSugarRecord.getBsPoint() == null) {
                    bloodSugarRecord.setBsPoint(0);
                }
                // When bsPoint is 0 the value is shown as a whole number, for example 6.8 becomes
                // "6"; otherwise it is shown in full as "6.8".
                String data = (bloodSugarRecord.getBsPoint() == 0) ? bloodSugarRecord.getBsValue().intValue() + "" : bloodSugarRecord.getBsValue() + "";
                // The point label is the upload day and the test-time label, then, on a new line,
                // the value followed by its unit.
                String time = TimeUtils.getTimeDay(bloodSugarRecord.getUploadTime(), "-") + " " + timeType[bloodSugarRecord.getTimeType()] + " \n" + data + BloodUnit.unitToString(bloodSugarRecord.getBsUnit());
                curveBean.setShowValue(time);
                curveBean.setColor(BloodGlucoseStandard.getColor(1, 0, 1, curveBean.getValue()));
                curveBeans.add(curveBean);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        tv_high.setText(high + "");
        tv_low.setText(low + "");
        tv_normal.setText(normal + "");
        // The curve is not drawn here; the handler draws it 300 ms later.
        mHandler.sendEmptyMessageDelayed(DATASUCCESS, 300);

        // Listeners are attached only after data has loaded, so any early return above leaves all
        // three buttons without a click handler.
        tv_weChat.setOnClickListener(this);
        tv_facebook.setOnClickListener(this);
        tv_download.setOnClickListener(this);


    }

    /**
     * These counters only accumulate inside initData and are not reset there.
     */
    private int low;
    private int normal;
    private int high;
    private String[] timeType;

    private List<CurveBean> getCurveBean() {
        List<CurveBean> beans = new ArrayList<>();
        for (int i = 0; i < 57; i++) {
            CurveBean curveBean = new CurveBean();
            curveBean.setValue(new Random().nextInt(11));
            curveBean.setShowValue("77-01 午餐前 \n" + curveBean.getValue() + " mmol/L");
            curveBean.setColor(BloodGlucoseStandard.getColor(1, 0, 1, curveBean.getValue()));
            beans.add(curveBean);
        }
        return beans;
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
        // This runs on the UI thread after the screenshot has been captured.
        if (msg.what == CREATESUCCESS) {
            // The bitmap is kept in a field so that the save, which may run later after a
            // permission grant, can still reach it.
            picbitMap = (Bitmap) msg.obj;
            Log.e("dev", whoClick  + "uiHandlerMessage");
            if (whoClick == 0) {

                if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
                    ThirdLoginShare.getInstance().wxBitmapShare(picbitMap, 0);
                } else {
                    MyToast.makeText(this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                }
            } else if (whoClick == 1) {
                if (ThirdLoginShare.getInstance().isFacebookInstalled(this)) {
                    MyToast.makeText(this, getResources().getString(R.string.bloodsugar_share_tip), Toast.LENGTH_SHORT);
                    ThirdLoginShare.getInstance().fbBitmapShare(picbitMap, this);
                } else {
                    MyToast.makeText(this, getResources().getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
                }

            } else if (whoClick == 2) {
                // Saving waits for storage permission, and onPermissionsOk saves the bitmap either
                // right away or once the grant callback arrives.
                initPermissions();
            }
        } else if (msg.what == DATASUCCESS) {

            // Passes 3 as it stands, together with the beans built in initData.
            curveView.setList(3, curveBeans );
        }
    }

    @Override
    public void onClick(View v) {
        // Only these three views have this listener, so whoClick is always 0, 1 or 2 before a
        // capture starts.
        if (v.getId() == R.id.tv_weChat) {
            whoClick = 0;
        } else if (v.getId() == R.id.tv_facebook) {
            whoClick = 1;
        } else if (v.getId() == R.id.tv_download) {
            whoClick = 2;
        }
        Log.e("dev", whoClick + " onClick");
        initShard();
    }

    private void initShard() {
        // The old capture is recycled before a new one is made, so a share or save still using the
        // earlier bitmap must be finished by now.
        if (picbitMap != null) {
            picbitMap.recycle();
        }
        picbitMap = null;
        // The public Pictures directory path is resolved once and then kept in mSavePath.
        if (mSavePath == null) {
            mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
        }
        createPicture();
    }

    private String mSavePath;


    /**
     * The view is captured on the main thread, which draws it, and the result is posted back
     * through mHandler. If capture returns null, no message is sent and the click has no effect.
     */
    private void createPicture() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ll_screenshot == null)
                    return;
                Bitmap bitmap = BitmapScreenUtils.getScreenBitmap(ll_screenshot);
                if (bitmap != null) {
                    Message message = Message.obtain();
                    message.what = CREATESUCCESS;
                    message.obj = bitmap;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * 初始化权限,判断是否获取对应权限,没有则申请
     */
    private void initPermissions() {
        // When the permission is already held, the save happens at once. Otherwise EasyPermissions
        // shows the rationale text and asks with request code PERMISSION, and the outcome returns
        // through onRequestPermissionsResult.
        if (!pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getResources().getString(com.normevik.modulebase.R.string.write_stroge_permission),
                    PERMISSION,
                    WRITE_STORAGE);
        } else {
            onPermissionsOk();
        }
    }

    private void onPermissionsOk() {

        // Saves picbitMap, the latest capture; success and failure each show a short toast.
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


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Runs for any request code, but PERMISSION is the only one requested here, so a grant
        // always means saving the latest capture.
        onPermissionsOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        switch (requestCode) {
            case PERMISSION: {
                // If a rationale can still be shown, a toast says why it is needed. Otherwise
                // a dialog offers the settings screen, and cancelling it closes this activity.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_STORAGE[0])) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                } else {
                    mHintDataDialog = new HintDataDialog(this,
                            getResources().getString(R.string.warm_reminder_title),
                            getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvCancelListener(View view) {
                            finish();
                        }

                        @Override
                        public void tvSucceedListener(View view) {
                            // Confirming hands off to AppStart.startUseSetActivity and leaves this
                            // activity open.
                            AppStart.startUseSetActivity(ShareActivity.this);
                        }
                    });
                    mHintDataDialog.show();

                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Forwarding the result to EasyPermissions is what triggers onPermissionsGranted or
        // onPermissionsDenied; without this call neither callback would run.
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result tagged WRITE_SERVER runs the permission check again, so a grant given in the
        // meantime leads straight to saving the current capture.
        if (requestCode == WRITE_SERVER) {
            initPermissions();
        }
    }


}
