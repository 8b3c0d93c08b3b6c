/*
 * Device settings screen: it shows the inherited mDevice's icon, version, and name with its MAC,
 * and lets the user pick a temperature unit, rename the device or delete it. The unit is saved
 * through SPMask whenever whoSelect runs, with 1 bound to rb_c and 2 to rb_f. Rename and delete
 * each go to the server through one lazily created DeviceHttpUtils while a shared loading dialog
 * is shown. Only a successful reply changes the local database and sends a LocalBroadcastManager
 * refresh broadcast. Deleting also navigates to the main route and finishes the screen.
 */
package zalvotia.net.modulegauzemask.Acitivity;

import zalvotia.net.modulegauzemask.R;
import zalvotia.net.modulegauzemask.Utils.SPMask;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.device.DeviceHttpUtils;
import com.normevik.httplib.device.bean.DeleteDeviceBean;
import com.normevik.httplib.device.bean.UpdateDeviceBean;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;
import com.normevik.modulebase.dialog.MoveDataDialogFragment;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.GlideShowImgUtil;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TextUtils;
import com.normevik.modulebase.widget.MyTextHintImage;

/**
 * @Description 设备设置
 */
public class DeviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView setting_device_logo;
    private MyTextHintImage setting_version;
    private TextView setting_name;
    private Button setting_del;
    private RadioGroup rb_unit;
    private RadioButton rb_f, rb_c;
    /**
     * Holds 1 for rb_c or 2 for rb_f; set from SPMask in initData and then by the radio group
     * listener.
     */
    private int unit;
    /**
     * Created on first use by deleteDevice or updateDevices and reused after that.
     */
    private DeviceHttpUtils deviceHttpUtils;
    /**
     * Single loading dialog instance, created lazily by showLoading.
     */
    private LoadingIosDialogFragment mDialogFragment;
    //版本号显示次数，达到5次点击显示pid和vid信息
    private int versionShow = 0;


    @Override
    protected int getLayout() {
        return R.layout.activity_gauzemask_device;
    }

    @Override
    protected void initView() {
        // Clears the inherited title view so only the toolbar area remains.
        tv_public_title.setText("");
        setting_device_logo = findViewById(R.id.setting_device_logo);
        setting_version = findViewById(R.id.setting_version);
        setting_name = findViewById(R.id.setting_name);
        rb_f = findViewById(R.id.rb_f);
        rb_c = findViewById(R.id.rb_c);
        setting_del = findViewById(R.id.setting_del);
        rb_unit = findViewById(R.id.rb_unit);
    }

    @Override
    protected void initData() {
        setting_version.setTextHint(mDevice.getVersion()+"");
        setting_name.setText(TextUtils.setTitleText(this, mDevice.getDeviceName(), getResources().getColor(R.color.blackTextColor)
                        , 14, "Mac: " + mDevice.getMac(),
                true, true));
        GlideShowImgUtil.showDefaultImgDevice(this, R.drawable.smart_mask_bind_device_ic, mDevice.getIconUrl(), setting_device_logo);

        // whoSelect runs and setChecked is called before the listener is attached, so the initial
        // check does not go through the listener. Any stored value other than 2 checks rb_c; a
        // value such as 0 gets no colour change from whoSelect but is still saved back as 0.
        unit = SPMask.getInstance().getTempUnit();
        whoSelect(unit);
        if (unit == 2) {
            rb_f.setChecked(true);
        } else {
            rb_c.setChecked(true);
        }
        rb_unit.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked id to a unit; any other id leaves unit unchanged, and whoSelect
                // saves it either way.
                if (i == R.id.rb_f) {
                    unit = 2;
                } else if (i == R.id.rb_c) {
                    unit = 1;
                }
                whoSelect(unit);
            }
        });

        setting_name.setOnClickListener(this);
        setting_del.setOnClickListener(this);
        setting_version.setOnClickListener(this);
    }

    /**
     * 选择
     */
    private void whoSelect(int unit) {
        // Highlights the selected button in the main colour with white text and resets the other
        // to white with black text; the value is persisted afterwards for every input.
        if (unit == 1) {
            rb_c.setBackgroundColor(getResources().getColor(R.color.gauze_mask_main));
            rb_c.setTextColor(getResources().getColor(R.color.public_white));
            rb_f.setBackgroundColor(getResources().getColor(R.color.public_white));
            rb_f.setTextColor(getResources().getColor(R.color.blackTextColor));
        } else if (unit == 2) {
            rb_f.setBackgroundColor(getResources().getColor(R.color.gauze_mask_main));
            rb_f.setTextColor(getResources().getColor(R.color.public_white));
            rb_c.setBackgroundColor(getResources().getColor(R.color.public_white));
            rb_c.setTextColor(getResources().getColor(R.color.blackTextColor));
        }
        SPMask.getInstance().saveTempUnit(unit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.setting_name) {
            //重命名
            showMoveName();
        } else if (v.getId() == R.id.setting_del) {
            //删除
            showDeleteDialog();
        } else if (v.getId() == R.id.setting_version) {
            //点击版本号，显示vid和pid
            versionShow++;
            // The counter is never reset, so the VID and PID toast appears on the fifth tap and on
            // every tap after it.
            if (versionShow >= 5) {
                MyToast.makeText(this, "VID=" + mDevice.getVid() + " PID=" + mDevice.getPid(), Toast.LENGTH_SHORT);
            }

        }
    }

    /**
     * 显示修改名字的弹窗
     */
    private void showMoveName() {
        // The input is pre-filled with the current device name.
        MoveDataDialogFragment.newInstance()
                .setTitle(getString(R.string.rename_input), "")
                .setOk("", 0, getResources().getDrawable(R.drawable.bg_gauzemask_btn))
                .setContent(mDevice.getDeviceName(), "", 1)
                .setOnDialogListener(new MoveDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvCancelListener(View view) {

                    }

                    @Override
                    public void tvSucceedListener(View view, String content) {
                        // An empty entry only shows a toast; no request is sent.
                        if (content.isEmpty()) {
                            Toast.makeText(DeviceActivity.this, getResources().getString(R.string.input_device_name_txt), Toast.LENGTH_SHORT).show();
                        } else {
                            updateDevices(content);
                        }

                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * 显示删除弹窗
     */
    private void showDeleteDialog() {
        // The button labels are swapped relative to their callbacks: the Ok slot shows the cancel
        // text and does nothing, while the Cancel slot shows the ok text in warning red and is
        // what starts deletion.
        HintDataDialogFragment.newInstance()
                .setTitle(" ")
                .setContent(getString(R.string.delete_device_tips_title), true, 0)
                .setOk(getResources().getString(R.string.cancel_bt), getResources().getColor(R.color.public_white), getResources().getDrawable(R.drawable.bg_gauzemask_btn))
                .setCancel(getResources().getString(R.string.ok_bt), getResources().getColor(R.color.publicWarningRed))
                .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvSucceedListener(View view) {

                    }

                    @Override
                    public void tvCancelListener(View view) {
                        showLoading();
                        deleteDevice();
                    }
                })
                .show(getSupportFragmentManager());
    }

    /**
     * httpUtil删除设备
     */
    private void deleteDevice() {
        if (deviceHttpUtils == null) {
            deviceHttpUtils = new DeviceHttpUtils();
        }
        // On failure only the loading dialog is hidden, so the device stays in the database and
        // the screen stays open.
        deviceHttpUtils.postDeleteDevice(mDevice.getDeviceId(), new DeviceHttpUtils.OnDeleteDeviceListener() {
            @Override
            public void onSuccess(DeleteDeviceBean deleteDeviceBean) {
                dismissLoading();
                del();
            }

            @Override
            public void onFailed(DeleteDeviceBean deleteDeviceBean) {
                dismissLoading();
            }
        });
    }

    /**
     * 删除数据库device
     */
    private void del() {
        // The local record is removed first, then REFRESH_DEVICE_LIST is broadcast so listeners
        // can reload before this screen navigates to the "/app/MainActivity" route and finishes;
        // the repeated dismissLoading has no effect because it checks isShow.
        DBHelper.getInstance().deleteDevice(mDevice);
        dismissLoading();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_LIST));
        ARouter.getInstance().build("/app/MainActivity").navigation();
        finish();
    }

    /**
     * 显示请求框
     */
    public void showLoading() {
        // The dialog is created once and shown again on later calls.
        if (mDialogFragment == null) {
            mDialogFragment = new LoadingIosDialogFragment();
        }
        mDialogFragment.show(getSupportFragmentManager());
    }

    /**
     * 取消请求框
     */
    public void dismissLoading() {
        // Checking isShow lets callers dismiss more than once, as deleteDevice and del both do.
        if (mDialogFragment != null && mDialogFragment.isShow()) {
            mDialogFragment.dismiss();
        }
    }

    /**
     * httpUtil修改设备名字
     */
    private void updateDevices(final String name) {
        showLoading();
        if (deviceHttpUtils == null) {
            deviceHttpUtils = new DeviceHttpUtils();
        }
        // The request carries the user id and token from SP plus the device's stored room, MAC,
        // type, VID and PID, with only the name replaced.
        deviceHttpUtils.postUpdateDevice(SP.getInstance().getAppUserId(), SP.getInstance().getToken(), mDevice.getDeviceId(), mDevice.getRoomId(), name, mDevice.getMac(),
                mDevice.getType(), mDevice.getVid(), mDevice.getPid(), new DeviceHttpUtils.OnUpdateDeviceListener() {
                    @Override
                    public void onSuccess(UpdateDeviceBean updateDeviceBean) {
                        dismissLoading();
                        // The in-memory device, the label, the database and REFRESH_DEVICE_DATA
                        // listeners are updated only after the server accepts the name.
                        mDevice.setDeviceName(name);
                        setting_name.setText(TextUtils.setTitleText(DeviceActivity.this, mDevice.getDeviceName(), getResources().getColor(R.color.blackTextColor)
                                        , 14, "Mac: " + mDevice.getMac(),
                                true, true));

                        DBHelper.getInstance().updateDevice(mDevice);
                        LocalBroadcastManager.getInstance(DeviceActivity.this).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                    }

                    @Override
                    public void onFailed(UpdateDeviceBean updateDeviceBean) {
                        dismissLoading();
                        // mDevice still holds the old name here, so this writes the unchanged
                        // record back.
                        DBHelper.getInstance().updateDevice(mDevice);
                    }
                });

    }


    /**
     * Empty overrides: this screen has no right toolbar action and handles no handler messages.
     */
    @Override
    protected void onClickRight() {

    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }
}
