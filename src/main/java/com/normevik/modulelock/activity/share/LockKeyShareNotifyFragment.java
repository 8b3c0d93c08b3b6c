/*
 * Shows a card telling someone that a smart lock was shared with them, and lets the user share a
 * screenshot of that card to WeChat or Facebook, save it to the public Pictures folder, or close
 * the host activity. newInstance packs the start and stop times and the two names into arguments.
 * initData reads them back into fields and fills the text views that initView found, so initView
 * must have run before initData. Every button tap captures ll_lock_share_bg as a bitmap. Saving
 * needs the storage permission, and a denial is handled through the EasyPermissions callbacks.
 */
package com.normevik.modulelock.activity.share;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.ShareSaveUtils;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulelock.LockAppBaseFragment;
import com.normevik.modulelock.R;
import com.normevik.modulethird.ThirdLoginShare;
import com.normevik.modulethird.listener.PlatformActionListener;
import com.normevik.modulethird.utils.ThirdBean;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class LockKeyShareNotifyFragment extends LockAppBaseFragment implements View.OnClickListener, PlatformActionListener<ThirdBean>, EasyPermissions.PermissionCallbacks {


    private ImageView img_lock_share_close;
    private TextView tv_lock_share_people_name;
    private TextView tv_lock_share_message;
    private TextView tv_lock_share_time;
    private ImageView img_lock_share_bg;
    private TextView tv_lock_share_wechat;
    private TextView tv_lock_share_facebook;
    private TextView tv_lock_share_download;
    private ConstraintLayout ll_lock_share_bg;

    /**
     * The -1 defaults survive only when there is no arguments bundle; initData treats zero, not
     * -1, as the no-limit value.
     */
    private long mStartTime = -1;
    private long mStopTime = -1;
    private String mUserName = "";
    private String mShareName = "";
    /**
     * Passed to EasyPermissions in getPermissions and checked again in onPermissionsDenied; the
     * two must match for the denial hints to appear.
     */
    private static final int PERMISSION = 101;//定义权限请求码
    private String[] WRITE_PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set at the end of initData and used as the target folder when the download button saves the
     * card.
     */
    private String mSavePath;

    /**
     * The bundle keys must match the ones initData reads. A 0 in either time makes the card show
     * the permanent-validity line.
     */
    public static LockKeyShareNotifyFragment newInstance(long startTime, long stopTime, String userName, String shareName) {
        Bundle bundle = new Bundle();
        bundle.putLong("startTime", startTime);
        bundle.putLong("stopTime", stopTime);
        bundle.putString("userName", userName);
        bundle.putString("shareName", shareName);
        LockKeyShareNotifyFragment setKeyNameFragment = new LockKeyShareNotifyFragment();
        setKeyNameFragment.setArguments(bundle);
        return setKeyNameFragment;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_share_notify;
    }

    @Override
    protected void initListener() {
        tv_lock_share_wechat.setOnClickListener(this);
        tv_lock_share_facebook.setOnClickListener(this);
        tv_lock_share_download.setOnClickListener(this);
        img_lock_share_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The screenshot is taken before the tapped button is identified, so every tap captures
        // the card, the close button included; bitmap stays null when the layout was not found.
        Bitmap bitmap = null;
        if (ll_lock_share_bg != null) {
            bitmap = ShareSaveUtils.screenshotView(ll_lock_share_bg);
        }
        if (id == R.id.tv_lock_share_wechat) {
            //分享到微信
            if (ThirdLoginShare.getInstance().isWXAppInstalled()) {
                ThirdLoginShare.getInstance().wxBitmapShare(bitmap, 0);
            } else {
                L.i(TAG, "未安装微信");
                MyToast.makeText(mContext, mContext.getString(R.string.not_install_wechat_tips), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.tv_lock_share_facebook) {
            //分享到FB
            if (ThirdLoginShare.getInstance().isFacebookInstalled(mContext)) { //安装FB
                // This fragment is passed as the listener, but its onComplete, onError and
                // onCancel are empty, so the share outcome produces no feedback here.
                ThirdLoginShare.getInstance().fbBitmapShare(bitmap, this);
            } else {//未安装FB
                L.i(TAG, "未安装Facebook");
                MyToast.makeText(mContext, mContext.getString(R.string.not_install_facebook_tips), Toast.LENGTH_SHORT);
            }
        } else if (id == R.id.tv_lock_share_download) {
            //下载分享图片
            if (getPermissions()) {
                // Both outcomes show a toast through mContext, so the fragment's context must
                // still be usable when savePic calls back.
                ShareSaveUtils.savePic(bitmap, mSavePath, new ShareSaveUtils.OnSaveListener() {
                    @Override
                    public void onSuccess() {
                        MyToast.makeText(mContext, R.string.lock_operation_success, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onFailure() {
                        MyToast.makeText(mContext, R.string.lock_operation_failed, Toast.LENGTH_SHORT);
                    }
                });
            }
        } else if (id == R.id.img_lock_share_close) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }
    @Override
    public void onComplete(ThirdBean platform) {

    }

    @Override
    public void onError(int action) {

    }

    @Override
    public void onCancel(int action) {

    }

    /**
     * 权限返回
     *
     * @param requestCode  requestCode
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Granting starts nothing here; the picture is saved only on the next download tap.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION) {
            //点击拒绝但未勾选不再提示，仅提示用户
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), WRITE_PERMISSION[0])) {
                MyToast.makeText(mContext,
                        mContext.getString(R.string.request_permission_storage, mContext.getString(R.string.app_name)),
                        Toast.LENGTH_SHORT);
            } else {  //点击拒绝并勾选不再提示后的回调
                new HintDataDialog(mContext, mContext.getString(R.string.warm_reminder_title),
                        mContext.getString(R.string.request_permission_storage, mContext.getString(R.string.app_name)), new HintDataDialog.DialogListener() {
                    @Override
                    public void tvSucceedListener(View view) {
                        AppStart.startUseSetActivity(mContext);
                    }

                    @Override
                    public void tvCancelListener(View view) {

                    }
                }).show();
            }
        }
    }

    /**
     * Returns true only when write storage access is already held. Otherwise it asks with the
     * rationale text and request code PERMISSION, then returns false without waiting for the
     * answer.
     */
    private boolean getPermissions() {
        if (!EasyPermissions.hasPermissions(mContext, WRITE_PERMISSION)) {
            EasyPermissions.requestPermissions(this, mContext.getString(R.string.request_permission_storage,
                    mContext.getString(R.string.app_name)), PERMISSION, WRITE_PERMISSION);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }


    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStartTime = bundle.getLong("startTime");
            mStopTime = bundle.getLong("stopTime");
            // Bundle.getString returns null for an absent key, and string concatenation below
            // would then print the word null in place of the name.
            mUserName = bundle.getString("userName");
            mShareName = bundle.getString("shareName");
        }

        //设置称呼
        tv_lock_share_people_name.setText("Hi，" + mShareName);
        //设置消息
        tv_lock_share_message.setText(mUserName + "在AILink上与你共享了智能门锁，打开" + getString(R.string.app_name) + " App 查看吧!");
        //设置时间
        String time;
        // Both values must be nonzero for the start and end lines to show. For example, start 0
        // with any stop gives the permanent-validity line, while the -1 defaults are formatted as
        // real times.
        if (mStartTime != 0 && mStopTime != 0) {
            String stime = "生效时间:" + TimeUtils.getTimeMinuteAll(mStartTime);
            String atime = "失效时间:" + TimeUtils.getTimeMinuteAll(mStopTime);
            time = stime + "\n" + atime;
        } else {
            time = "有效期:永久有效";
        }
        tv_lock_share_time.setText(time);

        mSavePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }

    @Override
    protected void initView(View view) {
        // Each of these lookups must find its view: initData and initListener use the fields
        // without null checks, except ll_lock_share_bg, which onClick checks.
        img_lock_share_close = (ImageView) view.findViewById(R.id.img_lock_share_close);
        tv_lock_share_people_name = (TextView) view.findViewById(R.id.tv_lock_share_people_name);
        tv_lock_share_message = (TextView) view.findViewById(R.id.tv_lock_share_message);
        tv_lock_share_time = (TextView) view.findViewById(R.id.tv_lock_share_time);
        img_lock_share_bg = (ImageView) view.findViewById(R.id.img_lock_share_bg);
        tv_lock_share_wechat = (TextView) view.findViewById(R.id.tv_lock_share_wechat);
        tv_lock_share_facebook = (TextView) view.findViewById(R.id.tv_lock_share_facebook);
        tv_lock_share_download = (TextView) view.findViewById(R.id.tv_lock_share_download);
        ll_lock_share_bg = (ConstraintLayout) view.findViewById(R.id.ll_lock_share_bg);

    }
}
