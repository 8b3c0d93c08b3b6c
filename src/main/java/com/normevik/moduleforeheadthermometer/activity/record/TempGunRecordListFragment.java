/*
 * Shows the forehead thermometer records stored for one device and sub-user as a checkable list,
 * and deletes the rows the user picks. requestRecords reads the database into two parallel lists:
 * mFRecords holds the database rows and mRecords holds the items the adapter draws, so row i of
 * one matches row i of the other. In edit mode, row taps and the all-check control update each
 * item's check flag, mDeleteSize and the delete icon's Boolean tag. A delete click gathers the
 * matching database rows and hands them to ForeheadUploadDownloadRecord, and the lists are rebuilt
 * from the database whichever way that call ends. The host must be a TempGunRecordActivity, which
 * checkSize casts to and finishes once the list is empty.
 */
package com.normevik.moduleforeheadthermometer.activity.record;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.bean.ForeHeadRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.LoadingDialogUtil;
import com.normevik.moduleforeheadthermometer.R;
import com.normevik.moduleforeheadthermometer.adapter.TempGunRecordListAdapter;
import com.normevik.moduleforeheadthermometer.bean.TempGunRecord;
import com.normevik.moduleforeheadthermometer.http.ForeheadUploadDownloadRecord;
import com.normevik.moduleforeheadthermometer.util.TempGunUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * TG体温枪历史记录列表
 */
public class TempGunRecordListFragment extends Fragment {

    /**
     * Both ids stay -1 unless the arguments written by newInstance are present.
     */
    private long mDeviceId = -1;
    private long mSubUserId = -1;

    private Context mContext;

    private RecyclerView mRvTemp;
    private LinearLayoutManager mManager;
    private TempGunRecordListAdapter mAdapter;
    /**
     * Created once in onCreateView; requestRecords clears and refills this same instance and then
     * calls notifyDataSetChanged on the adapter built from it.
     */
    private List<TempGunRecord> mRecords;
    private List<ForeHeadRecord> mFRecords;
    private ConstraintLayout mConsAllCheck;
    private TextView mTvAllCheck;
    private ImageView mIvAllCheck, mIvDelete;
    /**
     * Count of checked rows; here it only decides whether the delete icon is enabled (tag true
     * when above zero).
     */
    private int mDeleteSize = 0;
    /**
     * True while every row is checked; updateRecord reapplies it to freshly loaded rows.
     */
    private Boolean mIsAllCheck = false;
    private int mUnit;

    /**
     * The keys written here must match the ones read in onCreateView.
     */
    public static TempGunRecordListFragment newInstance(long deviceId, long subUserId) {
        Bundle args = new Bundle();
        args.putLong("device_id", deviceId);
        args.putLong("subUserId", subUserId);
        TempGunRecordListFragment fragment = new TempGunRecordListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_temp_gun_list, container, false);
        mContext = getContext();
        mRecords = new ArrayList<>();
        if (getArguments() != null) {
            mDeviceId = getArguments().getLong("device_id", -1);
            mSubUserId = getArguments().getLong("subUserId", -1);
        }

        // mUnit falls back to 0 both when no device is found and when its unit1 is null.
        Device device = DBHelper.getInstance().findDevice(mDeviceId);
        if (device != null) {
            mUnit = device.getUnit1() != null ? device.getUnit1() : 0;
        }
        //初始化View
        initView(view);
        //初始化适配器
        initAdapter();
        //初始化监听器
        initListener();
        //请求数据
        requestRecords();
        // The calls above run in a fixed order: initAdapter needs mRvTemp from initView, and
        // initListener and requestRecords need mAdapter; checkSize finishes the host when nothing
        // was loaded.
        checkSize();

        return view;
    }


    /**
     * 请求数据
     */
    private void requestRecords() {
        mRecords.clear();
        // Rebuilds both lists from the database. Only records with both a unit and a decimal point
        // are listed, and mFRecords keeps just those, so its entries pair with the rows by position.
        mFRecords = new ArrayList<>(DBHelper.getForehead().getForeheadDataByDeviceAndSubUserId(mDeviceId, mSubUserId, 1000, 0));
        long maxTime = 0;
        // Loops over a copy so that mFRecords.remove below does not break the iteration with a
        // ConcurrentModificationException.
        for (ForeHeadRecord f : new ArrayList<>(mFRecords)) {
            TempGunRecord tempGunRecord = new TempGunRecord();
            tempGunRecord.setDeviceId(f.getDeviceId());
            tempGunRecord.setSubUserId(f.getSubUserId());
            // Rows without both a unit and a decimal point are dropped. Example: from A, B, C
            // where B lacks tempPoint, mRecords gets A, C and mFRecords loses B, so index 1 points
            // at C in both lists.
            if (f.getTempUnit() != null && f.getTempPoint() != null) {
                // temp takes the value that TempGunUtil.tempUnitToC computes from the reading, its
                // unit and its decimal point, while showTemp and unit keep the reading as stored.
                float temp = TempGunUtil.tempUnitToC(f.getTemp(), f.getTempUnit(), f.getTempPoint());
                tempGunRecord.setTemp(temp);
                tempGunRecord.setDecimal(f.getTempPoint());
                tempGunRecord.setShowTemp(f.getTemp());
                tempGunRecord.setUnit(f.getTempUnit());
                long date = f.getCreateTime();
                tempGunRecord.setDate(new Date(date));
                if (date > maxTime) {
                    maxTime = date;
                }
                tempGunRecord.setDrawTemp(false);
                // Each new row starts unchecked; updateRecord may then check them all.
                tempGunRecord.setIsCheck(false);
                mRecords.add(tempGunRecord);
            } else {
                mFRecords.remove(f);
            }
        }
        updateRecord();
    }

    /**
     * 更新数据
     */
    private void updateRecord() {
        // Keeps the all-check state across a reload by marking every new row checked.
        if (mIsAllCheck) {
            for (TempGunRecord tempGunRecord : mRecords) {
                tempGunRecord.setIsCheck(true);
            }
        }
        mAdapter.notifyDataSetChanged();
        checkSize();
    }

    /**
     * 初始化View
     *
     * @param view 看View
     */
    private void initView(View view) {
        mConsAllCheck = view.findViewById(R.id.constraint_all_check);
        mRvTemp = view.findViewById(R.id.rv_temp);
        mTvAllCheck = view.findViewById(R.id.tv_all_check);
        mIvAllCheck = view.findViewById(R.id.iv_all_check);
        mIvDelete = view.findViewById(R.id.iv_delete);
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mAdapter = new TempGunRecordListAdapter(mContext, mRecords);
        mRvTemp.setLayoutManager(mManager);
        mRvTemp.setAdapter(mAdapter);
    }


    /**
     * 初始化监听器
     */
    private void initListener() {
        // Tapping the label behaves exactly like tapping the all-check icon.
        mTvAllCheck.setOnClickListener(v -> mIvAllCheck.callOnClick());

        mIvAllCheck.setOnClickListener(v -> {
            // Toggling sets mDeleteSize to the row count when turned on and to 0 when turned off.
            mIsAllCheck = !mIsAllCheck;
            if (mIsAllCheck) {
                mIvAllCheck.setImageResource(R.drawable.choose_room_on);
                mDeleteSize = mRecords.size();
            } else {
                mIvAllCheck.setImageResource(R.drawable.choose_room);
                mDeleteSize = 0;
            }
            for (int i = 0; i < mRecords.size(); i++) {
                mRecords.get(i).setIsCheck(mIsAllCheck);
            }
            if (mDeleteSize > 0) {
                // This tag is what the delete click reads as its enabled flag.
                mIvDelete.setTag(true);
                mIvDelete.setImageResource(R.drawable.history_edit_delete_bt);
            } else {
                mIvDelete.setTag(false);
                mIvDelete.setImageResource(R.drawable.history_edit_delete_invalid);
            }
            mAdapter.notifyDataSetChanged();

        });

        mAdapter.setOnClickListener(position -> {
            // Example: with 3 rows and none checked, tapping rows 0 and 1 brings mDeleteSize to 2
            // and leaves all-check off; tapping row 2 then lets the loop below find no unchecked
            // row, so mIsAllCheck turns true and mDeleteSize is set to 3.
            boolean b = mRecords.get(position).getIsCheck();
            b = !b;
            if (b) {
                mDeleteSize++;
            } else {
                mDeleteSize--;
            }
            mRecords.get(position).setIsCheck(b);
            // Sets the flag true after each checked row and false, stopping, at the first
            // unchecked one; an empty list leaves it unchanged.
            for (int i = 0; i < mRecords.size(); i++) {
                if (!mRecords.get(i).getIsCheck()) {
                    mIsAllCheck = false;
                    break;
                }
                mIsAllCheck = true;
            }
            if (mIsAllCheck) {
                mIvAllCheck.setImageResource(R.drawable.choose_room_on);
                mDeleteSize = mRecords.size();
            } else {
                mIvAllCheck.setImageResource(R.drawable.choose_room);
            }

            if (mDeleteSize > 0) {
                mIvDelete.setTag(true);
                mIvDelete.setImageResource(R.drawable.history_edit_delete_bt);
            } else {
                mIvDelete.setTag(false);
                mIvDelete.setImageResource(R.drawable.history_edit_delete_invalid);
            }
            mAdapter.notifyDataSetChanged();
        });

        mIvDelete.setOnClickListener(v -> {
            // The tag is a Boolean set by the all-check, row-tap, edit-mode and delete-success
            // paths.
            if (!((boolean) mIvDelete.getTag())) {
                return;
            }
            int lastVisible;
            RecyclerView.LayoutManager layoutManager = mRvTemp.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                // 最后一个完全可见的位置
                lastVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                // Deletion goes ahead only when the layout reports a completely visible row inside
                // mRecords' range; -1, meaning no such row, as with an empty list, stops here.
                if (lastVisible < 0 || lastVisible > mRecords.size() - 1) {
                    return;
                }
                List<ForeHeadRecord> foreHeadRecords = new ArrayList<>();
                Iterator<TempGunRecord> tempGunRecordIterator = mRecords.iterator();
                Iterator<ForeHeadRecord> foreHeadRecordIterator = mFRecords.iterator();
                // With all rows checked every database row is taken at once; otherwise both
                // iterators advance together and a database row is taken when the display item at
                // the same position is checked.
                if (mIsAllCheck) {
                    foreHeadRecords.addAll(mFRecords);
                    mFRecords.clear();
                } else {
                    while (tempGunRecordIterator.hasNext() && foreHeadRecordIterator.hasNext()) {
                        TempGunRecord tempGunRecord = tempGunRecordIterator.next();
                        ForeHeadRecord foreHeadRecord = foreHeadRecordIterator.next();
                        if (tempGunRecord.getIsCheck()) {
                            foreHeadRecords.add(foreHeadRecord);
                            // The row leaves mFRecords at once, while mRecords stays as it is
                            // until the reload after the delete callback.
                            foreHeadRecordIterator.remove();
                        }
                    }
                }

                deleteRecord(foreHeadRecords);
            }
        });
    }

    /**
     * Shows the loading dialog until ForeheadUploadDownloadRecord calls back; each outcome
     * dismisses it and rebuilds both lists from the database.
     */
    private void deleteRecord(List<ForeHeadRecord> foreHeadRecords) {
        showDialog();
        ForeheadUploadDownloadRecord.getInstance().deleteRecord(foreHeadRecords, new ForeheadUploadDownloadRecord.onDeleteRecord() {
            @Override
            public void deleteSuccess() {
                // 删除网络记录成功
                dismissDialog();
                // The activity is told to update only while the fragment is still attached.
                if (getActivity() != null) {
                    ((TempGunRecordActivity) getActivity()).update();
                }
                // Resets the delete state so the icon is disabled for the reloaded list.
                mDeleteSize = 0;
                mIvDelete.setTag(false);
                mIvDelete.setImageResource(R.drawable.history_edit_delete_invalid);
                requestRecords();
                L.i("Tag1", "成功，成功");
            }

            @Override
            public void deleteFailure() {
                // 删除网络记录失败
                dismissDialog();
                L.i("Tag1", "成功，失败");
                // mFRecords, already shortened by the delete click, is read back from the database
                // before the reload.
                mFRecords = new ArrayList<>(DBHelper.getForehead().getForeheadDataByDeviceAndSubUserId(mDeviceId, mSubUserId, 1000, 0));
                requestRecords();
            }
        });
    }

    /**
     * 开启编辑模式
     */
    private void openEditMode() {
        // Edit mode starts with nothing checked and the delete icon disabled, and lets the adapter
        // accept checks.
        mIvAllCheck.setImageResource(R.drawable.choose_room);
        mConsAllCheck.setVisibility(View.VISIBLE);
        mIsAllCheck = false;
        for (int i = 0; i < mRecords.size(); i++) {
            mRecords.get(i).setIsCheck(false);
        }

        mIvDelete.setImageResource(R.drawable.history_edit_delete_invalid);
        mIvDelete.setTag(false);
        mAdapter.setCanCheck(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 关闭编辑模式
     */
    private void closeEditMode() {
        // Hides the all-check bar and stops the adapter from offering checks; the rows' check
        // flags are left as they were.
        mConsAllCheck.setVisibility(View.GONE);
        mAdapter.setCanCheck(false);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 检查记录长度
     */
    public void checkSize() {
        // Returns quietly before onCreateView has created the list and while no activity is
        // attached.
        if (mRecords == null) {
            return;
        }

        TempGunRecordActivity tempGunRecordActivity = (TempGunRecordActivity) getActivity();

        if (tempGunRecordActivity == null) {
            return;
        }

        // An empty list closes edit mode and finishes the host activity; otherwise the edit icon
        // is shown.
        if (mRecords.size() == 0) {
            closeEditMode();
            tempGunRecordActivity.hideEditImage();
            tempGunRecordActivity.finish();
        } else {
            tempGunRecordActivity.showEditImage();
        }
    }

    /**
     * 设置编辑模式
     *
     * @param isEditMode true = 编辑模式
     */
    public void setIsEditMode(Boolean isEditMode) {
        // The Boolean is unboxed, so a null argument throws a NullPointerException.
        if (isEditMode) {
            openEditMode();
        } else {
            closeEditMode();
        }
    }

    private LoadingDialogUtil mLoadingDialogUtil;

    private void showDialog() {
        // Created on the first delete with getFragmentManager and reused after that.
        if (mLoadingDialogUtil == null) {
            mLoadingDialogUtil = new LoadingDialogUtil(getFragmentManager());
        }
        mLoadingDialogUtil.showLoading();
    }

    private void dismissDialog() {
        // Does nothing if no dialog was ever shown.
        if (mLoadingDialogUtil != null) {
            mLoadingDialogUtil.dismissLoading();
        }
    }
}
