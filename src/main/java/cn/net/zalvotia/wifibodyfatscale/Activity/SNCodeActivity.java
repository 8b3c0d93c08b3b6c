/*
 * Shows the current device's QR code, serial, name and picture, and turns the on-screen share card
 * into an image that can be shared to WeChat or Facebook or saved in the gallery. A tap runs
 * initShard, createPicture, screenshot and compoundBitmap to build picbitMap. It then posts a
 * delayed message, and MyHandler reads shareType to act on it. Saving first checks the storage
 * permission through EasyPermissions, whose grant and denial callbacks are fed from
 * onRequestPermissionsResult. picbitMap, bitmapList and shareType are shared across these steps
 * and are reset or overwritten on each tap.
 */
package cn.net.zalvotia.wifibodyfatscale.Activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import cn.net.zalvotia.modulecustomize.CustomizeInfoUtils;
import cn.net.zalvotia.wifibodyfatscale.R;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

import com.normevik.greendaolib.bean.CustomizeInfo;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.HelpAppConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.DeviceTypeUtils;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulebase.utils.ZXingUtils;
import com.normevik.modulethird.ThirdLoginShare;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 设备二维码
 */
public class SNCodeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private ImageView iv_download,iv_facebook,iv_wechat;
    private Device mDevice;
    private ImageView iv_icon;
    private ImageView iv_code;
    private TextView tv_name;
    private TextView tv_sn;
    private ConstraintLayout cl_share;
    /**
     * shareType values are set by onclickEvent and read by MyHandler; the initial 0 matches none
     * of them.
     */
    private final int WECHAT = 1;
    private final int FACEBOOK = 2;
    private final int DOWNLOCAL = 3;
    /**
     * Message code that createPicture posts once a picture has been built.
     */
    private final int CREATESUCCESS = 200;
    /**
     * Last built share picture; it is recycled at the start of the next build.
     */
    private Bitmap picbitMap;
    private String mSavePath;
    private int shareType = 0;
    /**
     * Captures waiting to be stacked into one picture; the list is cleared and refilled with a
     * single screenshot on each build.
     */
    private List<Bitmap> bitmapList;
    private Bitmap codebitmap;
    /**
     * Receives the delayed CREATESUCCESS message and runs the chosen share or save.
     */
    private MyHandler myHandler;
    /**
     * Request code for the storage request; onPermissionsDenied reacts only to this code.
     */
    private static final int PERMISSION = 101;

    @Override
    protected int setLayout() {
        return R.layout.activity_wifi_bodyfat_sn;
    }

    @Override
    protected void initView() {
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_code = (ImageView) findViewById(R.id.iv_code);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sn = (TextView) findViewById(R.id.tv_sn);
        cl_share = (ConstraintLayout) findViewById(R.id.cl_share);
        iv_wechat = (ImageView) findViewById(R.id.iv_wechat);
        iv_facebook = (ImageView) findViewById(R.id.iv_facebook);
        iv_download = (ImageView) findViewById(R.id.iv_download);
    }

    @Override
    protected void initData() {
        //不支持facebook分享
        if (!HelpAppConfig.SUPPORT_FACE_BOOK) {
            iv_facebook.setVisibility(View.GONE);
        }
        //不支持微信分享
        if (!HelpAppConfig.SUPPORT_WECHAT) {
            iv_wechat.setVisibility(View.GONE);
        }
        myHandler = new WeakReference<MyHandler>(new MyHandler()).get();
        // The device comes from the stored device id. With no match, the method returns before the
        // click listeners, QR code, name and image are set.
        mDevice = DBHelper.getInstance().findDevice(WifiSPbodyfat.getInstance().getDeviceeId());
        if (mDevice == null) return;
        iv_download.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_facebook.setOnClickListener(this);
        // The QR code and serial are filled only when the device has an imei. The encoded text is
        // a download address carrying the device type, pid, vid and imei as query parameters.
        if (mDevice.getImei() != null){
            StringBuffer url=new StringBuffer();
            String sn=mDevice.getImei();
            url.append("https://app-download.example/download/?cid=").append(mDevice.getType())
                    .append("&pid=").append(mDevice.getPid()).append("&vid=").append(mDevice.getVid())
                    .append("&imei=").append(mDevice.getImei());
            tv_sn.setText(sn);
            // getDimension gives pixels as a float, and the cast truncates, so 180.6 becomes 180.
            codebitmap = ZXingUtils.createQRImage(url.toString(), (int) getResources().getDimension(R.dimen.qr_code_width),
                    (int) getResources().getDimension(R.dimen.qr_code_height));
            iv_code.setImageBitmap(codebitmap);
        }
        // Default name for the device type; the check below replaces it when the customize table
        // holds a non-empty name for this type, vid and pid.
        String name = DeviceTypeUtils.getDeviceBindName(SNCodeActivity.this, mDevice.getType());
        //自定义过名称则显示自定义名称，否则显示默认名称
        CustomizeInfo mCustomizeInfo = DBHelper.getCustomize().getCustomizeInfo(mDevice.getType(), mDevice.getVid(), mDevice.getPid());
        if (mCustomizeInfo != null && !TextUtils.isEmpty(mCustomizeInfo.getName())) {
           name = CustomizeInfoUtils.getInstance(this).getDeviceBindNameByClient(mCustomizeInfo.getCid(), mCustomizeInfo.getName());
        }
        // Line breaks are removed, so a name such as "Body\nScale" shows as "BodyScale".
        tv_name.setText(name.replace("\n",""));
        // A missing bind url is passed as an empty string, alongside the default image for the
        // device type.
        GlideShowImgUtil.showDefaultImg(this, DeviceTypeUtils.getDeviceImage(mDevice.getType()), mDevice.getBindUrl() != null ? mDevice.getBindUrl() : "", iv_icon);
    }

    @Override
    protected void onclickEvent(int id) {
        if (id == R.id.title_back) {
            finish();
        }else{
            // initShard builds the picture before shareType is set. This works because
            // the result message arrives at least 1000 ms later, by which time shareType holds the
            // tapped button. A tap on any other view still builds the picture, but shareType keeps
            // its previous value (0 on first use), so nothing is shared.
            initShard();
            if(id == R.id.iv_wechat){
                shareType = WECHAT;
            }else if(id == R.id.iv_facebook){
                shareType = FACEBOOK;
            }else if(id == R.id.iv_download){
                shareType = DOWNLOCAL;
            }
        }

    }

    private void initShard() {
        // The loading indicator stays up until MyHandler hides it after the delay. Clearing the
        // list ensures only the new capture is combined. Recycling the previous picture releases
        // its pixels before it is replaced. The Pictures directory path is resolved only once.
        showloading();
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

    private void createPicture() {
        // runOnUiThread runs the block at once when already on the main thread, as it is from a
        // click. The message is sent only when a picture was built.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // cl_share must already be laid out. Bitmap.createBitmap rejects a zero width or
                // height, so the tap would then throw.
                screenshot(cl_share);
                picbitMap = compoundBitmap(bitmapList);
                if (picbitMap != null) {
                    myHandler.sendEmptyMessageDelayed(CREATESUCCESS, 1000);
                }
            }
        });
    }

    /**
     * 截屏
     *
     * @param view
     */
    private void screenshot(View view) {
        //创建指定大小的空白图片View
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        //使用bitmap创建画布
        Canvas canvas = new Canvas(bitmap);
        //将整个View的布局绘制到画布上
        view.draw(canvas);
        //将新的图片添加进集合

        if (bitmap != null) {
            // A fresh RGB_565 bitmap has no alpha and starts black, so any area the view leaves
            // transparent comes out black. Each call appends exactly one bitmap.
            bitmapList.add(bitmap);
        }
    }

    /**
     * 拼接多个Bitmap
     *
     * @param bitmapList
     * @return
     */
    private Bitmap compoundBitmap(List<Bitmap> bitmapList) {
        Paint paint = new Paint();
        // Requires a non-empty list, since get(0) throws on an empty one. The canvas width is the
        // widest bitmap and its height is the sum of all heights. Example: sizes 300x100, 200x50
        // and 320x80 give a 320x230 canvas.
        int maxBitmapWidth = bitmapList.get(0).getWidth();
        int maxBitmapHeight = bitmapList.get(0).getHeight();
        for (int i = 1; i < bitmapList.size(); i++) {
            if (maxBitmapWidth < bitmapList.get(i).getWidth()) {
                maxBitmapWidth = bitmapList.get(i).getWidth();
            }
            maxBitmapHeight += bitmapList.get(i).getHeight();
        }

        //创建指定大小的画布
        Bitmap finalBitmap = Bitmap.createBitmap(maxBitmapWidth, maxBitmapHeight, Bitmap.Config.ARGB_8888);
        //创建画布
        Canvas canvas = new Canvas(finalBitmap);
        //使画布背景全白
        canvas.drawColor(getResources().getColor(R.color.public_white));
        //将第一个图片拼入画布
        canvas.drawBitmap(bitmapList.get(0), 0, 0, paint);
        // Each bitmap after the first is drawn at x 0 below the ones before it; with the sizes
        // above, the y offsets are 0, 100 and 150. The i != 1 check skips the addition for the
        // second bitmap because previousHeight already holds the first one's height. Narrower
        // bitmaps leave the white background showing on their right.
        int previousHeight = bitmapList.get(0).getHeight();
        for (int i = 1; i < bitmapList.size(); i++) {
            if (i != 1) {
                previousHeight += bitmapList.get(i - 1).getHeight();
            }
            canvas.drawBitmap(bitmapList.get(i), 0, previousHeight, paint);
        }
        return finalBitmap;
    }

    /**
     * Created with no looper argument, so it is bound to the thread that builds it, here the one
     * running initData. handleMessage therefore runs there and can touch views.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CREATESUCCESS) {
                // Hides loading and reports the picture as built before looking at shareType; if
                // shareType is 0, nothing more happens.
                hiedloading();
                MyToast.makeText(SNCodeActivity.this, getString(R.string.body_fat_scale_wifi_create_pic_success), Toast.LENGTH_SHORT);
                switch (shareType) {
                    case WECHAT:
                        // Each share first checks that the target app is installed, and shows a
                        // not-installed toast instead when it is missing.
                        if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
                            ThirdLoginShare.getInstance().wxBitmapShare(picbitMap,0);
                        } else {
                            MyToast.makeText(SNCodeActivity.this, getResources().getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
                        }
                        break;
                    case FACEBOOK:
                        if(ThirdLoginShare.getInstance().isFacebookInstalled(SNCodeActivity.this)){
                            ThirdLoginShare.getInstance().fbBitmapShare(picbitMap,SNCodeActivity.this);
                        }else {
                            MyToast.makeText(SNCodeActivity.this, getResources().getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
                        }
                        break;
                    case DOWNLOCAL:
                        // Saving needs storage permission first, so it goes through
                        // initPermissions rather than saving directly.
                        initPermissions();
                        break;
                        default:
                            break;
                }
            }
        }
    }

    private HintDataDialog mHintDataDialog;
    //动态权限
    private String[] WRITE_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,

    };
    private void initPermissions() {
        // Saves at once when WRITE_EXTERNAL_STORAGE is already held. Otherwise it requests the
        // permission with the rationale text under code 101, and the outcome returns through
        // onPermissionsGranted or onPermissionsDenied.
        if (!EasyPermissions.hasPermissions(this, WRITE_STORAGE)) {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_stroge_permission), PERMISSION, WRITE_STORAGE);
        } else {
            onPermissionsOk();
        }
    }

    private void onPermissionsOk() {
        // Saves whatever picbitMap holds, so it depends on MyHandler having run after a build; the
        // listener reports the result with a short toast.
        ShareSaveUtils.saveImageToGallery(this, picbitMap, new ShareSaveUtils.OnSaveListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(SNCodeActivity.this, getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(SNCodeActivity.this, getResources().getString(R.string.save_failer), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Request code checked in onActivityResult; a result under this code re-runs the permission
     * check so the save can go ahead once access has been granted.
     */
    protected final int WRITE_SERVER = 102;

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {//分别返回授权成功的权限
        // A grant leads straight to saving. requestCode is not checked, since this screen requests
        // only the one storage permission set.
        onPermissionsOk();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only the storage request code 101 is handled; denials under any other code are ignored.
        switch (requestCode) {
            case PERMISSION:
                // If a rationale can still be shown, the user has not chosen "don't ask again", so
                // a toast says why it is needed. Otherwise a dialog offers the app settings, and
                // cancelling it closes this screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, getResources().getString(R.string.write_stroge_permission), Toast.LENGTH_SHORT).show();
                } else {
                    // The dialog text formats the app name into the storage-permission message.
                    mHintDataDialog = new HintDataDialog(SNCodeActivity.this, getResources().getString(R.string.warm_reminder_title), getResources().getString(R.string.request_permission_storage, getResources().getString(R.string.app_name)), new HintDataDialog.DialogListener() {
                        @Override
                        public void tvCancelListener(View view) {
                            finish();
                        }

                        @Override
                        public void tvSucceedListener(View view) {
                            //直接跳转至app设置界面
                            AppStart.startUseSetActivity(SNCodeActivity.this);
                        }
                    });
                    mHintDataDialog.show();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == WRITE_SERVER)
            initPermissions();
    }

}
