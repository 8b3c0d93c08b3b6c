/*
 * Screen that follows the lock while a fingerprint is enrolled for one key, driven by messages on
 * the base handler. Once the Bluetooth service binds, BIND_SUCCESS leads to CONNECT_SUCCESS, which
 * registers this screen for addLockKey reports from the LockDevice instance. Progress reports
 * update the step images and restart a 30-second countdown. Success passes the key bean with the
 * returned user id to the next screen. Failure, timeout, disconnect or leaving exits through
 * AddKeyManageUtil, and leaving or timeout also posts ADD_FAIL, which sends the lock's cancel and
 * delete-user commands.
 */
package com.normevik.modulelock.activity.fingerprint;

import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.bluetoothlib.listener.CallbackDisIm;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.dialog.MyToast;
import com.normevik.modulebase.utils.ArraysUtils;
import com.normevik.modulebase.utils.L;
import com.normevik.modulelock.LockBleAppBaseActivity;
import com.normevik.modulelock.R;
import com.normevik.modulelock.activity.AddKeyManageUtil;
import com.normevik.modulelock.ble.LockDevice;
import com.normevik.modulelock.ble.LockKeyBean;
import com.normevik.modulelock.config.LockConfig;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 说明：添加指纹
 */

public class AddLockKeyFingerprintNextActivity extends LockBleAppBaseActivity implements OnCallbackBle, LockDevice.OnAddLockKey {
    /**
     * 绑定成功
     */
    private final int BIND_SUCCESS = 1;
    /**
     * 倒计时
     */
    private final int START_TIME = 2;
    /**
     * 连接设备
     */
    private final int CONNECT_SUCCESS = 3;
    /**
     * 连接失败
     */
    private final int CONNECT_FAIL = 4;
    /**
     * 添加失败
     */
    private final int ADD_FAIL = 5;
    /**
     * 倒计时秒数
     */
    private int mTime = 30;

    private TextView tv_add_lock_key_hint, tv_add_lock_key_title;
    private ImageView img_lock_add_key, img_lock_add_key_fingerprint, img_lock_add_key_fingerprint_will;
    /**
     * Title texts for the normal prompt and the change-finger-position prompt. They are built once
     * in initData and swapped in addLockKey.
     */
    private SpannableStringBuilder mShowHintOne, mShowHintTwo;
    /**
     * Step drawables from the lock_add_fingerprint_step array, indexed by the report state minus
     * one.
     */
    private List<Integer> mListImg;
    /**
     * mac
     */
    private String mMac;

    /**
     * 闪烁动画
     */
    private AlphaAnimation mAlphaAnimation;
    private HintDataDialog mHintDataDialog;
    private LockDevice mLockDevice;
    private LockKeyBean mLockKeyBean;
    private long mDeviceId;
    //只处理该类型的钥匙
    private int mType = 1;

    @Override
    protected void uiHandlerMessage(Message msg) {
        switch (msg.what) {
            case BIND_SUCCESS://服务绑定成功
                // If the service is gone, nothing follows here and the countdown goes on to the
                // timeout dialog.
                if (mBluetoothService != null) {
                    mHandler.sendEmptyMessage(CONNECT_SUCCESS);
                }
                break;
            case CONNECT_SUCCESS:
                if (mBluetoothService != null) {
                    // A null LockDevice instance is treated as a connection failure.
                    mLockDevice = LockDevice.getInstance();
                    if (mLockDevice != null) {
                        mLockDevice.setOnAddLockKey(this);
                    } else {
                        mHandler.sendEmptyMessage(CONNECT_FAIL);
                    }

                }
                break;
            case CONNECT_FAIL:
                // The countdown is stopped first so the timeout dialog cannot appear after the
                // failure exit.
                mHandler.removeMessages(START_TIME);//清除msg
                mLockDevice = null;
                MyToast.makeText(mContext, R.string.lock_connect_disconnect, Toast.LENGTH_SHORT);
                AddKeyManageUtil.getInstance().exitActivity();
                break;
            case START_TIME:
                // One tick per second. The first message runs at once from initData and turns 30
                // into 29. After 30 ticks mTime is 0, and the next tick, about 30 seconds in,
                // shows the timeout dialog.
                if (mTime > 0) {//倒计时
                    mTime--;
                    mHandler.sendEmptyMessageDelayed(START_TIME, 1000);
                } else {
                    addOutTime();
                }

                break;
            case ADD_FAIL:
                // deleteLockKey runs while mLockDevice is still set; the field is cleared only
                // afterwards.
                deleteLockKey();
                MyToast.makeText(mContext, R.string.smart_door_lock_add_failure, Toast.LENGTH_SHORT);
                AddKeyManageUtil.getInstance().exitActivity();
                mLockDevice = null;
                break;

        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_lock_add_key_fingerprint_next;
    }

    protected void initData() {
        L.i(TAG, "initData");
        if (mTvTopTitle != null) {
            mTvTopTitle.setText(getString(R.string.smart_door_lock_fingerprint_create));
        }
        mShowHintOne = new SpannableStringBuilder("请录入指纹");
        ForegroundColorSpan graySpanOne = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimary));//设置颜色
        // The range 0–5 colors the whole five-character prompt. The second prompt below uses 0–7
        // for its seven characters.
        mShowHintOne.setSpan(graySpanOne, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//抛弃头和尾

        mShowHintTwo = new SpannableStringBuilder("请变换手指部位");
        ForegroundColorSpan graySpanTwo = new ForegroundColorSpan(mContext.getResources().getColor(R.color.publicWarningRed));//设置颜色
        mShowHintTwo.setSpan(graySpanTwo, 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//抛弃头和尾
        if (tv_add_lock_key_title != null) {
            tv_add_lock_key_title.setText(mShowHintOne);
        }
        // Starts the countdown; addLockKey restarts it on each progress report.
        mHandler.sendEmptyMessage(START_TIME);
        Intent i = getIntent();
        if (i != null) {
            mLockKeyBean = (LockKeyBean) i.getSerializableExtra(LockConfig.LOCK_KEY_DATA);
            // A missing device_id extra reads as -1 and closes the screen.
            mDeviceId = i.getLongExtra("device_id", -1);
            if (mDeviceId == -1) {
                finish();
                return;
            }
        }
        // The device's MAC comes from the local database. An unknown id also closes the screen.
        Device device = DBHelper.getInstance().findDevice(mDeviceId);
        if (device == null) {
            finish();
            return;
        }
        mMac = device.getMac();

        mListImg = ArraysUtils.getArray(mContext, R.array.lock_add_fingerprint_step);

        //闪烁动画
        mAlphaAnimation = new AlphaAnimation(0.1F, 1.0F);
        mAlphaAnimation.setDuration(1500); //动画时间毫秒数
        mAlphaAnimation.setRepeatCount(Animation.INFINITE);
        mAlphaAnimation.setRepeatMode(Animation.RESTART);
        // The next-step image fades between 10% and full opacity every 1.5 s until the last step
        // cancels it.
        img_lock_add_key_fingerprint_will.setAnimation(mAlphaAnimation);
        mAlphaAnimation.start();


    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        // Registered weakly with AddKeyManageUtil, whose exitActivity() is what the failure paths
        // here call.
        AddKeyManageUtil.getInstance().addActivity(new WeakReference<>(this));
        tv_add_lock_key_hint = findViewById(R.id.tv_add_lock_key_hint);
        tv_add_lock_key_title = findViewById(R.id.tv_add_lock_key_title);
        img_lock_add_key = findViewById(R.id.img_lock_add_key);
        img_lock_add_key_fingerprint = findViewById(R.id.img_lock_add_key_fingerprint);
        img_lock_add_key_fingerprint_will = findViewById(R.id.img_lock_add_key_fingerprint_will);
    }

    private HintDataDialogFragment mHintDataDialogFragment;

    /**
     * 超时了
     */
    private void addOutTime() {
        // Shown once the countdown reaches zero. Confirming it posts ADD_FAIL.
        mHintDataDialogFragment = HintDataDialogFragment.newInstance()
                .setTitle(getString(R.string.smart_door_lock_add_failure))
                .setContent("指纹注册超时", true)
                .setCancel(null, 0)
                .setOk("", getResources().getColor(R.color.public_white))
                .setBackground(true)
                .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvSucceedListener(View view) {
                        mHandler.sendEmptyMessage(ADD_FAIL);
                    }
                });

        mHintDataDialogFragment.show(getSupportFragmentManager());
    }

    @Override
    public void onServiceSuccess() {
        // The Bluetooth listener is added before BIND_SUCCESS is posted, so disconnect callbacks
        // are in place before the lock is used.
        CallbackDisIm.getInstance().addListListener(this);//添加蓝牙监听
        mHandler.sendEmptyMessage(BIND_SUCCESS);
    }

    @Override
    public void onServiceErr() {
        finish();
    }

    @Override
    public void unbindServices() {
        //移除蓝牙监听
        CallbackDisIm.getInstance().removeListener(this);
    }


    @Override
    protected void myFinish() {
        // The back key and toolbar home both land here: the screen finishes and ADD_FAIL is posted
        // to undo the enrollment on the lock.
        super.myFinish();
        mHandler.sendEmptyMessage(ADD_FAIL);
    }

    private void addKeyOk(int KeyData) {
        //设置用户id
        mLockKeyBean.setUserId(KeyData);
        // Stopping the countdown keeps the timeout dialog from firing after success.
        mHandler.removeMessages(START_TIME);//清除msg
        Intent intent = new Intent(mContext, AddLockKeyFingerprintOkActivity.class);
        intent.putExtra("device_id", mDeviceId);
        intent.putExtra(LockConfig.LOCK_KEY_DATA, mLockKeyBean);
        startActivity(intent);
        finish();
    }

    private void deleteLockKey() {
        // Nothing to undo without a lock instance or key bean.
        if (mLockDevice == null || mLockKeyBean == null) {
            return;
        }
        //关闭监听
        mLockDevice.setLockCancelUser();
        //删除该用户的密码
        mLockDevice.setLockDeleteUser(mLockKeyBean.getKeyType(), mLockKeyBean.getUserId(), false);
    }

    @Override
    public void addLockKey(int type, int keyType, int keyData, int num, int state) {
        // Reports for other key types are ignored; only type 1 is handled here.
        if (keyType != mType) {
            return;
        }
        switch (type) {
            case 0://添加成功
                addKeyOk(keyData);
                break;
            case 1://添加失败
                MyToast.makeText(mContext, R.string.smart_door_lock_add_failure, Toast.LENGTH_SHORT);
                AddKeyManageUtil.getInstance().exitActivity();
                break;
            case 2://添加中
                // Every progress report restarts the full 30-second window. Removing pending ticks
                // first keeps a single countdown chain running.
                mTime = 30;//重置时间
                mHandler.removeMessages(START_TIME);//清除msg
                mHandler.sendEmptyMessage(START_TIME);
                // num 255 switches to the change-finger-position prompt and hides the hint,
                // leaving the step images unchanged.
                if (num == 255) {
                    if (tv_add_lock_key_title != null) {//提示文字
                        tv_add_lock_key_title.setText(mShowHintTwo);
                    }
                    if (tv_add_lock_key_hint != null) {
                        tv_add_lock_key_hint.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (tv_add_lock_key_title != null) {//提示文字
                        tv_add_lock_key_title.setText(mShowHintOne);
                    }
                    if (tv_add_lock_key_hint != null) {
                        tv_add_lock_key_hint.setVisibility(View.VISIBLE);
                    }
                    // state counts steps from 1. Step 1 shows the entry image with the first step
                    // blinking. The last step, where state equals the list size, stops the
                    // blinking and shows the final image in both views. Otherwise the done view
                    // shows the previous step: state 3 shows index 1 as done and index 2 blinking.
                    if (state - 1 == 0) {
                        img_lock_add_key_fingerprint.setImageResource(R.drawable.smart_lock_fingerprint_entry);
                        img_lock_add_key_fingerprint_will.setImageResource(mListImg.get(state - 1));
                    } else if (state == mListImg.size()) {
                        if (mAlphaAnimation != null) {
                            mAlphaAnimation.cancel();
                        }
                        img_lock_add_key_fingerprint_will.setImageResource(mListImg.get(state - 1));
                        img_lock_add_key_fingerprint.setImageResource(mListImg.get(state - 1));
                    } else {
                        img_lock_add_key_fingerprint.setImageResource(mListImg.get(state - 2));
                        img_lock_add_key_fingerprint_will.setImageResource(mListImg.get(state - 1));
                    }
                }
                L.iw(TAG, "添加中:" + state);
                break;
        }
    }

    @Override
    public void onDisConnected(String mac, int disConnectType) {
        L.e(TAG, "onDisConnected:" + mac + "||code:" + disConnectType);
        // Any disconnect ends the flow through CONNECT_FAIL, whatever the device or reason code.
        mHandler.sendEmptyMessage(CONNECT_FAIL);
    }

    @Override
    public void bleClose() {
        mHandler.sendEmptyMessage(CONNECT_FAIL);
    }

}
