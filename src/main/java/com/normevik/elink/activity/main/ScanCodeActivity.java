/*
 * Scans QR codes, either live from the camera through CaptureHelper or from a picked gallery image
 * decoded with ZXing, and sends every decoded text through onResultCallback. Text holding both
 * "imei" and "cid" is read as a device code: its query parameters fill the cid, pid, vid and imei
 * fields, and the server is asked by chip id who owns the device. Depending on the answer, the
 * user is sent to the device control page, the already-bound page or the add-device page,
 * sometimes after product customization is fetched. Any other text is read as a friend code: its
 * first parameter is an app user id that is looked up on the server before the friend detail page
 * opens. A single loading dialog is shared by both flows, and each successful route finishes this
 * activity.
 */
package com.normevik.elink.activity.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.net.zalvotia.modulebodyfatscale.Util.T;
import cn.net.zalvotia.modulecustomize.CustomizeInfoUtils;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.king.zxing.CaptureHelper;
import com.king.zxing.OnCaptureCallback;
import com.king.zxing.ViewfinderView;
import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.elink.activity.device.AddDeviceNextActivity;
import com.normevik.elink.activity.device.DeviceIsOtherBindActivity;
import com.normevik.elink.activity.friend.AddFriendDetailActivity;
import com.normevik.elink.activity.friend.FriendConfig;
import com.normevik.elink.utils.BitmapUtil;
import com.normevik.greendaolib.bean.CustomizeInfo;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.app.bean.HttpDevice;
import com.normevik.httplib.app.bean.HttpUserOtherBean;
import com.normevik.httplib.app.friend.AddfrienHttpUtils;
import com.normevik.httplib.device.DeviceHttpUtils;
import com.normevik.httplib.device.bean.DeviceBySNBean;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Describe:扫码
 */

public class ScanCodeActivity extends AppBaseActivity implements OnCaptureCallback, View.OnClickListener,
        EasyPermissions.PermissionCallbacks {
    private final int ToOtherActivity = 111;
    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry this
     * code.
     */
    private static int REQUEST_CODE_SCAN_GALLERY = 1;
    private CaptureHelper mCaptureHelper;
    private ImageView img_finish;

    private SurfaceView surfaceView;
    private ViewfinderView viewfinderView;
    private TextView tv_friend_bind_hint;
    private TextView tv_friend_open_photo;
    private LoadingIosDialogFragment mDialogFragment;
    private AddfrienHttpUtils addfrienHttpUtils;
    private long friendappid = -1;
    private Intent wifiIntent;
    private OpenPhotoDialog mOpenPhotoDialog;
    /**
     * String.split takes a regex, so the question mark is escaped. For example,
     * "x?cid=5&pid=2&vid=3&imei=ELIN..." splits into "x" and the query part.
     */
    private String split = "\\?";
    /**
     * Zero means the caller fixed no device type, so the cid in the scanned code is adopted. Any
     * other value must match the scanned cid.
     */
    private int cid;//设备type
    private int pid;
    private int vid;
    private String imei;

    public ScanCodeActivity() {
        mStatusBarColor = R.color.public_white_t_80;
    }

    @Override
    protected void uiHandlerMessage(Message message) {
        switch (message.what) {

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_scan_code;
    }

    @Override
    protected void initView() {
        // Camera permission is requested before the capture helper is built, so the preview can
        // open once permission is granted.
        initPermissions();
        //得到设备的cid
        cid = getIntent().getIntExtra("deviceType", 0);
        surfaceView = findViewById(R.id.surfaceView);
        img_finish = findViewById(R.id.img_finish);
        viewfinderView = findViewById(R.id.viewfinderView);
        tv_friend_bind_hint = findViewById(R.id.tv_friend_bind_hint);
        tv_friend_open_photo = findViewById(R.id.tv_friend_open_photo);
        tv_friend_open_photo.setOnClickListener(this);
        mCaptureHelper = new CaptureHelper(this, surfaceView, viewfinderView);
        //添加callback(setOnCaptureCallback [set监听（单个）]  addOnCaptureCallback[add一个监听（多个）])
        mCaptureHelper.setOnCaptureCallback(this);
        mCaptureHelper.onCreate();
        //退出
        img_finish.setOnClickListener(v -> finish());
        // The tag holds a boolean flag and starts false. The click handler below resumes the
        // viewfinder and capture only when the flag is true, then clears it and restores the hint
        // text and background.
        tv_friend_bind_hint.setTag(false);
        tv_friend_bind_hint.setOnClickListener(v -> {
            if ((boolean) tv_friend_bind_hint.getTag()) {
                tv_friend_bind_hint.setTag(false);
                viewfinderView.onResume();
                mCaptureHelper.onResume();
                tv_friend_bind_hint.setText(getResources().getString(R.string.friend_scan_tip));
                tv_friend_bind_hint.setBackgroundResource(0);
            }
        });
    }


    @Override
    public boolean onResultCallback(final String result) {
        // Routing: text containing both "imei" and "cid" goes to the device parser; anything else,
        // including empty text, is treated as a friend code. Exceptions thrown by the device
        // parser, such as a non-numeric cid, are printed and dropped.
        if (!result.isEmpty() && result.contains("imei") && result.contains("cid")) {
            try {
                JieXiDeviceCode(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            JieXiFriend(result);
        }
        return false;
    }

    /**
     * The cid read from the most recent device code; it is compared against the cid supplied by
     * the caller.
     */
    private int scanCid;

    /**
     * 从App内部获取
     *
     * @param result
     */
    private void JieXiDeviceCode(String result) throws Exception {
        // Expected form: something?cid=..&pid=..&vid=..&imei=.. with at least four &-separated
        // pairs. The pairs are read by position; only the first key is checked by name.
        String[] resultSplit = result.split(split);//有特殊字符，注意转义
        if (resultSplit.length >= 2) {
            String parameter = resultSplit[1];
            String[] split2 = parameter.split("&");
            if (split2.length >= 4) {
                String[] split3 = split2[0].split("=");
                if (split3.length >= 2) {
                    // Example: if the caller passed device type 3 and the code says cid=5, the
                    // mismatch toast shows and parsing stops. If the caller passed 0, cid becomes
                    // 5 and parsing continues.
                    if (split3[0].equalsIgnoreCase("cid")) {
                        scanCid = Integer.parseInt(split3[1]);
                        if(cid==0){
                            cid = scanCid;
                        }else {
                            if(this.scanCid != this.cid){
                                T.show(this, getString(R.string.device_scan_coed_device_error), 0);
                                return;
                            }
                        }
                    } else { //不是设备码，刷新界面提示不是设备码
                        T.show(this, getResources().getString(R.string.friend_scan_coed_error), 0);
                        return;
                    }
                }

                // pid, vid and imei come from the second, third and fourth pairs whatever their
                // keys are. A pair with no value after '=' leaves the field at its previous value.
                String[] split4 = split2[1].split("=");
                if (split4.length >= 2) {
                    pid = Integer.parseInt(split4[1]);
                }
                String[] split5 = split2[2].split("=");
                if (split5.length >= 2) {
                    vid = Integer.parseInt(split5[1]);
                }
                String[] split6 = split2[3].split("=");
                if (split6.length >= 2) {
                    imei = split6[1];
                }
            }
        }
        // Only an imei starting with "ELIN" goes on to the server ownership check; any other value
        // gets the imei error toast.
        if (!imei.isEmpty() && imei.startsWith("ELIN")) {//ELIN这个标志码，生成二维码的时候，也要加上去
            checkDeviceIsBind(imei);
        } else {
            T.show(ScanCodeActivity.this, getString(R.string.device_scan_code_imei_error), 0);
        }
    }

    private void JieXiFriend(String result) {
        // Reset first so an id from an earlier scan is never reused when this code fails to parse.
        friendappid = -1;
        try {
            // Same query layout as device codes: at least four &-pairs, and the value of the first
            // pair is parsed as a long app user id.
            String[] split = result.split(this.split);//有特殊字符，注意转义
            if (split.length >= 2) {
                String[] split1 = split[1].split("&");
                if (split1.length >= 4) {
                    String[] split2 = split1[0].split("=");
                    if (split2.length >= 2) {
                        friendappid = Long.parseLong(split2[1]);
                    }
                }
            }

            // The lookup runs with whatever id was parsed; when the id is still -1, the error
            // toast is also shown.
            getUserInfo(friendappid);
            if (friendappid == -1) {
                T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
            T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
        }
    }

    /**
     * 通过appid获取用户的信息
     *
     * @param friendappid
     */
    private void getUserInfo(long friendappid) {
        // Every branch of both listener callbacks below dismisses this dialog again.
        showLoading();
        if (addfrienHttpUtils == null) {
            addfrienHttpUtils = new AddfrienHttpUtils();
        }
        // The current user's id and token authenticate the request; the scanned id is sent as a
        // string.
        addfrienHttpUtils.queryUserIsExist(SP.getInstance().getAppUserId(), SP.getInstance().getToken(),
                friendappid + "", new AddfrienHttpUtils.OnQueryUserIsExistListener() {
                    @Override
                    public void onSuccess(HttpUserOtherBean httpUserBean) {
                        // Only code 200 with non-null data counts as a found user; any other code,
                        // or null data, shows the scan error.
                        if (httpUserBean.getCode() == 200) {
                            if (httpUserBean.getData() == null) {
                                T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
                                dismissLoading();
                            } else {
                                // Compares the scanned id with the logged-in user's id, so the
                                // user cannot add themselves.
                                if (friendappid == SP.getInstance().getAppUserId()) {
                                    T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_add_friend_tip_error_add_myself), 0);
                                } else {
                                    Intent intent = new Intent(ScanCodeActivity.this, AddFriendDetailActivity.class);
                                    intent.putExtra(FriendConfig.ACTIVITY_NICKNAME, httpUserBean.getData().getNickname());
                                    intent.putExtra(FriendConfig.ACTIVITY_APPID, httpUserBean.getData().getAppUserId());
                                    intent.putExtra(FriendConfig.ACTIVITY_SUDID, httpUserBean.getData().getSubUserId());
                                    intent.putExtra(FriendConfig.ACTIVITY_PHOTO, httpUserBean.getData().getPhoto());
                                    intent.putExtra(FriendConfig.ACTIVITY_SEX, httpUserBean.getData().getSex());

                                    // Age is derived from the birthday. If that throws, the age
                                    // extra is left out and the detail page still opens.
                                    try {
                                        intent.putExtra(FriendConfig.ACTIVITY_AGE, TimeUtils.getAge(httpUserBean.getData().getBirthday()));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    // Finishing the scanner means going back from the detail page
                                    // skips it.
                                    finish();
                                }
                                dismissLoading();
                            }
                        } else {
                            T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onFailed() {
                        dismissLoading();
                        T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing, resuming and destroying the capture helper together with the activity keeps the
        // camera tied to the activity lifecycle.
        mCaptureHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mCaptureHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCaptureHelper.onDestroy();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_friend_open_photo:
                // Any image picker may answer; the chosen image comes back in onActivityResult
                // under REQUEST_CODE_SCAN_GALLERY.
                Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                intent1.setType("image/*");
                startActivityForResult(intent1, REQUEST_CODE_SCAN_GALLERY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick is ignored silently.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_SCAN_GALLERY) {
            // A decoded gallery image goes through the same onResultCallback routing as a camera
            // scan.
            handleAlbumPic(data);
        }
    }

    private void handleAlbumPic(Intent data) {
        Uri uri = data.getData();
        Result result = scanningImage(uri);
        if (result != null) {
            onResultCallback(result.getText());
        } else {
            T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
        }
    }

    /**
     * 解析二维码图片
     *
     * @param uri uri 图片路径的uri
     * @return
     */
    public Result scanningImage(Uri uri) {
        if (uri == null) {
            return null;
        }
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();

        // The bitmap is loaded from the uri through BitmapUtil with 1920 and 1080 passed as size
        // limits.
        Bitmap scanBitmap = BitmapUtil.decodeUri(this, uri, 1920, 1080);

        // Row-major ARGB array of width times height ints. For example, a 1920x1080 bitmap needs
        // 2,073,600 entries.
        int[] pixels = new int[scanBitmap.getWidth() * scanBitmap.getHeight()];
        scanBitmap.getPixels(pixels, 0, scanBitmap.getWidth(), 0, 0, scanBitmap.getWidth(), scanBitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap.getWidth(), scanBitmap.getHeight(), pixels);
        // GlobalHistogramBinarizer picks its black/white threshold from a histogram of the whole
        // image rather than from local blocks.
        BinaryBitmap bitmap1 = new BinaryBitmap(new GlobalHistogramBinarizer(source));
        QRCodeReader reader = new QRCodeReader();

        Result result;
        try {
            //设置本地解析数据条码的格式只包含二维码的，这样快点，还可以解析模糊的条码（但是对控件UI要求比较高）
            List<BarcodeFormat> barcode_list = new ArrayList<>();
            barcode_list.add(BarcodeFormat.QR_CODE);
            // Limiting the hint to QR_CODE stops the decoder from trying other formats.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, barcode_list);
            result = reader.decode(bitmap1, hints);
            return result;
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        // Not found, checksum or format failures all return null, and the caller then shows the
        // scan error toast.
        return null;
    }


    /**
     * Show loading.
     */
    private void showLoading() {
        // Created once on first use and reused by both the friend flow and the device flow.
        if (mDialogFragment == null) {
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * Dismiss loading.
     */
    private void dismissLoading() {
        if (null != mDialogFragment) {
            mDialogFragment.dismiss();
        }
    }

    protected void initPermissions() {
        // When permission is missing, the request uses code 101. The result comes back through
        // onRequestPermissionsResult, which forwards it to EasyPermissions, which then calls
        // onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.open_camera_permission), PERMISSION, CAMERA);
        }
    }

    /**
     * Instance field initializers run during construction, so CAMERA and PERMISSION are already
     * set when initView calls initPermissions.
     */
    private String[] CAMERA = new String[]{Manifest.permission.CAMERA};
    private final int PERMISSION = 101;

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Check whether the user denied the permission and checked "NEVER ASK AGAIN";
        // if so, display a dialog directing them to enable the permission in app settings.
        //如果没有相机权限了
        if (ActivityCompat.shouldShowRequestPermissionRationale(ScanCodeActivity.this, CAMERA[0])) {
            Toast.makeText(this, getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
        } else {
            mHintDataDialog = new HintDataDialog(this,
                    getString(R.string.warm_reminder_title),
                    getString(R.string.open_camera_permission),
                    new HintDataDialog.DialogListener() {
                        @Override
                        public void tvCancelListener(View view) {
                        }

                        @Override
                        public void tvSucceedListener(View view) {
                            AppStart.startUseSetActivity(ScanCodeActivity.this);
                        }
                    });
            mHintDataDialog.show();
        }
    }

    private HintDataDialog mHintDataDialog;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private DeviceHttpUtils deviceHttpUtils;

    /**
     * 先检测设备是否绑定了
     */
    private void checkDeviceIsBind(String mDeviceSn) {
        if (deviceHttpUtils == null) {
            deviceHttpUtils = new DeviceHttpUtils();
        }
        showLoading();
        // Only the last 12 characters of the serial are turned into a chip id. A serial shorter
        // than 12 characters makes substring throw, and that exception ends up in the catch in
        // onResultCallback.
        String s = mDeviceSn.substring(mDeviceSn.length() - 12);
        String chipID = DeviceTypeUtils.imeiToChipId(s);
        //先得到这个设备的详细信息，然后再判断是否自己绑定了设备还是被其他用户绑定了
        deviceHttpUtils.getDeviceByChipId(SP.getInstance().getAppUserId(),
                SP.getInstance().getToken(), chipID, new OnHttpNewListener() {
                    @Override
                    public <T> void onSuccess(T data) {
                        L.e(new Gson().toJson(data));
                        DeviceBySNBean deviceBySNBean = (DeviceBySNBean) data;
                        // Only the first device record returned is considered. An empty or missing
                        // list means nobody has bound the device, so the add page opens without
                        // device JSON.
                        if (deviceBySNBean != null && deviceBySNBean.getData() != null && deviceBySNBean.getData().size() > 0) {
                            HttpDevice httpDevice = deviceBySNBean.getData().get(0);
                            // Outcomes: no owner goes to the add page after customization is
                            // fetched; owned by this user with a room opens the control page;
                            // owned by this user without a room goes to the add page; owned by
                            // another user with a room opens the already-bound page; owned by
                            // another user without a room goes to the add page.
                            if (null == httpDevice.getAppUserId()) {
                                getCidPidVid(mDeviceSn,httpDevice);
                            } else if (httpDevice.getAppUserId() == SP.getInstance().getAppUserId()) { //如果绑定了是自己
                                if (httpDevice.getRoomId() != null && httpDevice.getRoomId() > 0) { //绑定了房间，就直接进入
                                    //进入设备控制页面
                                    com.normevik.elink.utils.AppStart.startModuleActivity(mContext,
                                            httpDevice.getType(), httpDevice.getDeviceId(),
                                            httpDevice.getDeviceName());
                                    finish();
                                } else {//没有绑定房间，那么就进入设备详情，让其选择房间
                                    getCidPidVid(mDeviceSn,httpDevice);
                                }

                            } else {//被其他人绑定 但是需要看是绑定了房间
                                if (httpDevice.getRoomId() != null && httpDevice.getRoomId() > 0) {//绑定了，提示已被绑定
                                    isOtherBind();
                                } else {
                                    //没有绑定房间，跳转到详情，让其绑定
                                    getCidPidVid(mDeviceSn,httpDevice);
                                }
                            }
                        } else {    //没有绑定
                            NotOtherBind(mDeviceSn,null);
                        }
                    }

                    @Override
                    public <T> void onFailed(T data) {
                        dismissLoading();
                        cn.net.zalvotia.modulebodyfatscale.Util.T.show(ScanCodeActivity.this, getResources().getString(R.string.friend_scan_coed_error), 0);
                    }
                });
    }

    /**
     * The cid passed on is the resolved one, taken from the caller or adopted from the scanned
     * code.
     */
    private void isOtherBind() {
        wifiIntent = new Intent(ScanCodeActivity.this, DeviceIsOtherBindActivity.class);
        wifiIntent.putExtra("deviceType", cid);
        dismissLoading();
        startActivity(wifiIntent);
        finish();
    }

    /**
     * 没有被其他人绑定
     */
    private void NotOtherBind(String mDeviceSn,HttpDevice httpDevice) {
        wifiIntent = new Intent(ScanCodeActivity.this, AddDeviceNextActivity.class);
        wifiIntent.putExtra("deviceType", cid);
        wifiIntent.putExtra("device_sn", mDeviceSn);
        // Device JSON is attached only when the server returned a record; the no-record path
        // passes null.
        if(httpDevice!=null){
            wifiIntent.putExtra("devicestr",new Gson().toJson(httpDevice));
        }

        dismissLoading();
        startActivity(wifiIntent);
        finish();
    }

    /**
     * 先得到icon url
     */
    private void getCidPidVid(String mDeviceSn,HttpDevice httpDevice){
        // The type, vid and pid come from the server record rather than the scanned pid and vid.
        // Success and failure both continue to the add page; failure simply leaves the icon and
        // name fields unset.
        CustomizeInfoUtils.getInstance(this)
                .getCustomizeInfo(SP.getInstance().getAppUserId(),
                        SP.getInstance().getToken(),
                        httpDevice.getType(),
                        httpDevice.getVid(),
                        httpDevice.getPid(),
                        true,
                        new CustomizeInfoUtils.onCustomizeInfoListener() {
                            @Override
                            public void onSuccess(CustomizeInfo customizeInfo) {
                                httpDevice.setIconUrl(customizeInfo.getIcon());
                                httpDevice.setBingIconUrl(customizeInfo.getBindIcon());
                                // The product name comes from getDeviceBindNameByClient, using the
                                // customization's cid and name.
                                httpDevice.setProductName(CustomizeInfoUtils.getInstance(ScanCodeActivity.this)
                                        .getDeviceBindNameByClient(customizeInfo.getCid(), customizeInfo.getName()));
                                GlideShowImgUtil.prestrain(ScanCodeActivity.this,customizeInfo.getIcon());
                                GlideShowImgUtil.prestrain(ScanCodeActivity.this,customizeInfo.getBindIcon());
                                NotOtherBind(mDeviceSn,httpDevice);
                            }

                            @Override
                            public void onFailure() {
                                NotOtherBind(mDeviceSn,httpDevice);
                            }
                        });
    }

}
