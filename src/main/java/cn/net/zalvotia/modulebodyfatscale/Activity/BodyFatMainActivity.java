/*
 * Drives the scale's main screen through three panels that share one layout. The bottom tabs call
 * show to make one of three views visible: the scan-state text, the history list or the personal
 * container. Each tab fills its panel when tapped. The member shown comes from member(), which
 * reads the chosen sub-user id from SPbodyfat, falls back to the main user and stores that choice.
 * Once the Bluetooth service connects, this screen registers itself for scan callbacks and starts
 * the permission flow. Those callbacks then update the state text, and scanning stops at the first
 * result whose MAC matches the stored device.
 */
package cn.net.zalvotia.modulebodyfatscale.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.normevik.bluetoothlib.bean.BleValueBean;
import com.normevik.bluetoothlib.listener.OnCallbackBle;
import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import cn.net.zalvotia.modulebodyfatscale.Fragment.UserInfoFragment;
import cn.net.zalvotia.modulebodyfatscale.R;
import cn.net.zalvotia.modulebodyfatscale.Util.SPbodyfat;

/**
 * The body fat scale's main screen, in its plainest form: the measure tab finds the scale, the history tab lists
 * the member's measurements of this scale (each opens its share card), the personal tab edits the member and adds
 * one (the title's right icon).
 */
public class BodyFatMainActivity extends BodyFatBleAppBaseActivity implements OnCallbackBle {
    private Device mDevice;
    private TextView mState;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bodyfat_main;
    }

    @Override
    protected void initView() {
        // If no device has this id, mDevice stays null; the title is then empty and onScanning
        // ignores every result.
        mDevice = DBHelper.getInstance().findDevice(deviceid);
        mState = findViewById(R.id.bodyfat_scan_state);
        // The add-member icon starts hidden; show turns it on only while the personal tab is
        // visible.
        title_right.setVisibility(View.GONE);
        setTitle(mDevice == null ? "" : mDevice.getDeviceName(), Theme_color, getResources().getColor(R.color.white),
                getResources().getColor(R.color.white));
    }

    @Override
    protected void initListener() {
        // Tapping the state text reaches onClick, which runs the permission flow again.
        mState.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onClick(int resId) {
        if (resId == R.id.title_back) {
            myFinish();
        } else if (resId == R.id.bodyfat_scan_state) {
            initPermissions();
        } else if (resId == R.id.title_right) {
            startActivity(AddUserActivity.class);
        }
    }

    @Override
    protected void initfragment() {
    }

    protected void show(int id) {
        // After each call exactly one of the three panels is visible; an id outside this list
        // hides all three.
        for (int page : new int[]{R.id.bodyfat_scan_state, R.id.bodyfat_history, R.id.bodyfat_personal}) {
            findViewById(page).setVisibility(page == id ? View.VISIBLE : View.GONE);
        }
        title_right.setVisibility(id == R.id.bodyfat_personal ? View.VISIBLE : View.GONE);
    }

    /** The member whose data shows: the one chosen for the scale, else (now chosen) the main user. */
    protected User member() {
        // The stored id is -1 until one is set; if it matches no user, the main user is taken and
        // its id stored, so later calls find it directly.
        User user = DBHelper.getInstance().findUserId(SPbodyfat.getInstance().getDataSubUserId());
        if (user == null) {
            user = DBHelper.getInstance().findUserMain();
            SPbodyfat.getInstance().setDataSubUserId(user.getSubUserId());
        }
        return user;
    }

    @Override
    protected void bottomMeasureClick() {
        show(R.id.bodyfat_scan_state);
    }

    @Override
    protected void bottomHistoryClick() {
        show(R.id.bodyfat_history);
        // Rows are built in the order history() returns the records, so a row's position is its
        // index in records, which the click handler relies on.
        List<BodyFatRecord> records = history();
        List<String> rows = new ArrayList<>();
        for (BodyFatRecord record : records) {
            // Example row: the creation time as formatted by TimeUtils, two spaces, then the
            // weight as stored, with no unit.
            rows.add(TimeUtils.getTimeSecondAll(record.getCreateTime()) + "  " + record.getWeight());
        }
        ListView history = findViewById(R.id.bodyfat_history);
        history.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // A measurement opens its share card; its time is its id.
        history.setOnItemClickListener((parent, view, position, id) -> startActivity(new Intent(this, shareScreen())
                .putExtra("share_data_id", records.get(position).getCreateTime())));
    }

    /** The member's measurements of this scale, newest first. */
    protected List<BodyFatRecord> history() {
        // Records are filtered by both the member's sub-user id and this screen's device id.
        return DBHelper.getBodyFat().getData(member().getSubUserId(), deviceid);
    }

    /** The screen that is a measurement's share card. */
    protected Class<? extends Activity> shareScreen() {
        return ShareActivity.class;
    }

    /** The member's page. */
    protected Fragment memberPage() {
        // Unlike AddUserActivity, the form gets the member and both flags false.
        return new UserInfoFragment(member(), false, false);
    }

    @Override
    protected void bottomPersonalClick() {
        show(R.id.bodyfat_personal);
        // replace drops the previous page, so each tap builds a fresh page for the current member;
        // commitNow attaches it before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.bodyfat_personal, memberPage()).commitNow();
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    public void onServiceSuccess() {
        // Registering before initPermissions lets the scan callbacks below reach this screen.
        mBluetoothService.setOnCallback(this);
        initPermissions();
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void onStartScan() {
        mState.setText(R.string.body_fat_scale_searching);
    }

    @Override
    public void onScanning(BleValueBean data) {
        // The MAC comparison ignores letter case.
        if (mDevice != null && data.getMac().equalsIgnoreCase(mDevice.getMac())) {
            // Scanning stops at the first match, so no later result is checked.
            stopScanBle();
            mState.setText(getString(R.string.body_fat_scale_found, mDevice.getDeviceName(), data.getMac()));
        }
    }

    @Override
    public void onScanTimeOut() {
        mState.setText(R.string.body_fat_scale_not_found);
    }
}
