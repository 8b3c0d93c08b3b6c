/*
 * Lists one device's lock records of a single record type in a RecyclerView, grouped under day
 * headers, and shows an empty-state view when nothing matches. newInstance stores the device id
 * and type. initData reads them and decides whether to pass the current app user id or -1 to the
 * record query. It then builds the rows through initLogList and switches between the list and the
 * empty view. initLogList can be called again to rebuild the same mList that the adapter holds.
 */
package com.normevik.modulelock.activity.status;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.LockRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.widget.MyItemDecoration;
import com.normevik.modulelock.LockAppBaseFragment;
import com.normevik.modulelock.R;
import com.normevik.modulelock.activity.status.adapter.LockLogAdapter;
import com.normevik.modulelock.activity.status.adapter.LockLogBean;
import com.normevik.modulelock.utils.LockLogUtils;
import com.normevik.modulelock.utils.LockTimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 开锁的记录条目
 */
public class OpenLockLogFragment extends LockAppBaseFragment implements LockLogAdapter.OnItemClickListener {


    private RecyclerView rv_lock_log;
    private LockLogAdapter mAdapter;
    /**
     * Shared with the adapter: initLogList refills it in place, so the adapter sees new rows
     * without being replaced.
     */
    private ArrayList<LockLogBean> mList;
    private long mDeviceId;
    private int mType;
    private ViewStub viewStub = null;
    private List<LockRecord> mLockRecords;
    /**
     * Passed as the second argument of getLockRecordByDevice; it stays -1 unless the device check
     * in initData passes.
     */
    private long allUserRecord = -1; //是否是看所有用户的开锁记录，如果是该处的值是用户id

    public static OpenLockLogFragment newInstance(long mac, int type) {
        Bundle bundle = new Bundle();
        bundle.putLong("device_id", mac);
        bundle.putInt("logType", type);
        OpenLockLogFragment openLogFragment = new OpenLockLogFragment();
        openLogFragment.setArguments(bundle);
        return openLogFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lock_log;
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onItemClick(int position) {
        // Only logs the row's name; header rows carry an empty name.
        LockLogBean lockLogBean = mList.get(position);
        L.i(TAG, lockLogBean.getName());
    }


    @Override
    protected void uiHandlerMessage(Message msg) {

    }

    @Override
    protected void initData() {
        // The adapter is created before the arguments are read, bound to the still-empty list that
        // initLogList fills further down.
        mList = new ArrayList<>();
        mAdapter = new LockLogAdapter(mList, this, mContext);
        rv_lock_log.setAdapter(mAdapter);
        if (getArguments() != null) {
            mDeviceId = getArguments().getLong("device_id");
            mType = getArguments().getInt("logType");
        }
        // When there are no arguments, mDeviceId stays 0 and the lookup uses id 0.
        Device device = DBHelper.getInstance().findDevice(mDeviceId);
        // The user id is used only when the share id is positive and the room id is zero or less;
        // in every other case, including a missing device, -1 is passed.
        if (device != null && device.getShareId() > 0 && device.getRoomId() <= 0) {//如果是共享锁的房间则是看所有使用者开锁记录，否则只是看自己的
            allUserRecord = SP.getInstance().getAppUserId();
        }
        initLogList();
        // Decided once here; a later call to initLogList refreshes the rows but does not switch
        // between the list and the empty view.
        if (mList.size() <= 0) {
            showNoData();
            rv_lock_log.setVisibility(View.GONE);
        } else {
            hideNoData();
            rv_lock_log.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 刷新数据
     */
    public void initLogList() {
        L.i(TAG, "刷新列表:" + mType);
        List<LockLogBean> list = new ArrayList<>();
        String dayTime = "";
        Long time = null;
        int type;
        mLockRecords = DBHelper.getLock().getLockRecordByDevice(mDeviceId, allUserRecord);
        for (LockRecord lockRecord : mLockRecords) {
            if (lockRecord.getRecordType() == mType) {
                time = lockRecord.getCreateTime();
                String temp = LockTimeUtils.getDayTime(time);
                // A header is added only when the day differs from the previous matching record,
                // so records are expected to arrive grouped by day. For example, records on days
                // A, A, B give header A, two entries, header B, one entry: five rows. A day that
                // reappears later gets a second header.
                if (!dayTime.equalsIgnoreCase(temp)) {
                    type = 1;
                    String name = "";
                    String log = "";
                    // Header rows use type 1, an empty name and log, and the day text in the third
                    // slot.
                    list.add(new LockLogBean(name, log, temp, type));
                    dayTime = temp;
                }
                String name = LockTimeUtils.getTimeMin(time);
                String log;
                Integer unlockType = lockRecord.getUnlockType();
                String lock_log_fail = lockRecord.getKeyName();
                log = LockLogUtils.getInstance().getLockLogType(mContext, unlockType, lockRecord.getRecordType());
                type = 0;
                // Entry rows use type 0 with the key name first, the unlock description second and
                // the minute time third; the local variable called name holds the time and fills
                // the third slot.
                list.add(new LockLogBean(lock_log_fail, log, name, type));
            }
        }
        // The rows are built in a separate list and copied in only after the whole pass, then the
        // adapter is told to redraw everything.
        mList.clear();
        mList.addAll(list);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }


    private void showNoData() {
        // A stub keeps a parent until its first inflate, which replaces it with its layout; after
        // that, setVisibility on the stub changes the inflated view instead.
        if (null != viewStub && viewStub.getParent() != null) {
            viewStub.inflate();
        } else if (null != viewStub) {
            viewStub.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (null != viewStub) {
            viewStub.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initView(View view) {
        // Looked up only when still null, so a repeated initView keeps the stub reference it
        // already has.
        if (viewStub == null) {
            viewStub = view.findViewById(R.id.lock_no_data);
        }
        rv_lock_log = (RecyclerView) view.findViewById(R.id.rv_lock_log);
        rv_lock_log.setLayoutManager(new LinearLayoutManager(mContext));
        // Draws dividers between the vertical rows, using the disabled-button colour resource.
        rv_lock_log.addItemDecoration(new MyItemDecoration(mContext, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.btnDisenableColor)));
    }
}
