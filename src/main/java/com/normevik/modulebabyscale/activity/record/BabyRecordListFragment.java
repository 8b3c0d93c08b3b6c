/*
 * Lists a baby sub-user's records from the local database and lets the user select records and
 * delete them through a remote call. initView finds the views. initData reads the arguments, picks
 * a colour from the user's sex, builds the adapter over mList and fills it through initList.
 * deleteStatus, called from outside, switches the adapter's selection mode and shows the delete
 * bar, while onItemClick keeps the delete icon in step with the selected set. Confirming the
 * dialog turns the selected positions into records and deletes them remotely; on success it
 * removes them from mList and broadcasts refresh intents.
 */
package com.normevik.modulebabyscale.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.normevik.greendaolib.bean.BabyRecord;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebabyscale.BabyAppBaseFragment;
import com.normevik.modulebabyscale.R;
import com.normevik.modulebabyscale.activity.record.adapter.BabyRecordNewAdapter;
import com.normevik.modulebabyscale.config.BabyConfig;
import com.normevik.modulebabyscale.http.BabyUploadDownloadRecord;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.utils.L;
import com.normevik.modulebase.utils.LoadingDialogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BabyRecordListFragment extends BabyAppBaseFragment implements BabyRecordNewAdapter.OnItemClickListener {

    private static String TAG = BabyRecordListFragment.class.getName();

    /**
     * Both ids are read from the arguments with -1 as the default; a mDeviceId of -1 makes
     * initList load the sub-user's records from every device.
     */
    private long mDeviceId, mSubUserId;

    private RecyclerView rv_baby_record;
    private LinearLayout layout_baby_record_delete_all;
    private BabyRecordNewAdapter mAdapter;
    private ImageView img_baby_record_delete_all;
    /**
     * mList is the adapter's backing list, so it is cleared and refilled in place rather than
     * replaced. mListDelete holds the records of the last confirmed delete and is reused across
     * deletes.
     */
    private List<BabyRecord> mList, mListDelete;
    private String mBirthday;
    private int mColor;

    /**
     * The keys "device_id" and "subUserId" must match the ones initData reads back; passing -1 as
     * deviceId selects the sub-user's records from all devices.
     */
    public static BabyRecordListFragment newInstance(long deviceId, long subUserId) {
        Bundle bundle = new Bundle();
        bundle.putLong("device_id", deviceId);
        bundle.putLong("subUserId", subUserId);
        BabyRecordListFragment fragment = new BabyRecordListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_baby_record_list;
    }

    @Override
    protected void initListener() {
        img_baby_record_delete_all.setOnClickListener((view) -> {
            showDeleteDialog();
        });
    }

    @Override
    public void onItemClick(int position, Set<Integer> set) {
        if (set.size() > 0) {
            img_baby_record_delete_all.setImageResource(R.drawable.history_edit_delete_bt);
        } else {
            img_baby_record_delete_all.setImageResource(R.drawable.history_edit_delete_invalid);
        }
    }

    /**
     * Either way the adapter's selection is cleared and the list redrawn, so entering or leaving
     * selection mode starts with nothing selected. Needs mAdapter, which initData creates.
     */
    public void deleteStatus(boolean status) {
        L.i(TAG, "deleteStatus:" + status);
        if (status) {
            layout_baby_record_delete_all.setVisibility(View.VISIBLE);
            mAdapter.setDeleteStatus(true);
        } else {
            mAdapter.setDeleteStatus(false);
            layout_baby_record_delete_all.setVisibility(View.GONE);
        }
        mAdapter.clearDeleteItem();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 删除数据
     */
    private void showDeleteDialog() {
        // Emptied before each attempt so that records from an earlier delete are not sent again.
        if (mListDelete == null) {
            mListDelete = new ArrayList<>();
        } else {
            mListDelete.clear();
        }
        // With nothing selected no dialog opens and only a log line is written.
        if (mAdapter.getDeleteItem().size() > 0) {
            if (mListDelete == null) return;
            HintDataDialogFragment.newInstance().setTitle(null).setContent(mContext.getResources().getString(R.string.baby_scale_confirm_delete), true).setOk(mContext.getResources().getString(R.string.confirm_bt), mContext.getResources().getColor(R.color.public_white), mContext.getResources().getDrawable(R.drawable.bg_btn_rectangle_red)).setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                @Override
                public void tvSucceedListener(View view) {
                    // Selected positions index into mList as it stands now. The records themselves
                    // are collected because removeAll later matches them by equals, not by index.
                    for (Integer mDele : mAdapter.getDeleteItem()) {
                        BabyRecord dele = mList.get(mDele);
                        mListDelete.add(dele);
                    }
                    showDialog();
                    // The flag on BabyRecordDataActivity is raised before the request starts, so
                    // it is already set when deleteFailure runs.
                    BabyRecordDataActivity.isDelete = true;
                    BabyUploadDownloadRecord.getInstance().deleteRecord(mListDelete, new BabyUploadDownloadRecord.onDeleteRecord() {
                        @Override
                        public void deleteSuccess() {
                            dismissDialog();
                            BabyRecordDataActivity.isDelete = true;
                            //刷新排序和主页的列表
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BroadcastConfig.REFRESH_DEVICE_DATA));
                            //刷新表的ui
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(BabyConfig.BABY_RECORD_DELETE));
                            // The local list is trimmed only after the server reports success; on
                            // failure only the loading dialog closes and the selection stays.
                            mList.removeAll(mListDelete);
                            mAdapter.clearDeleteItem();
                            img_baby_record_delete_all.setImageResource(R.drawable.history_edit_delete_invalid);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void deleteFailure() {
                            dismissDialog();
                        }
                    });
                }
            }).show(getChildFragmentManager());
        } else {
            L.i(TAG, "未选中");
        }
    }

    /**
     * Creates the loading helper on the first delete and reuses it afterwards. dismissDialog does
     * nothing if it was never created, which lets onDestroyView call it unconditionally.
     */
    private void showDialog() {
        if (mLoadingDialogUtil == null) {
            mLoadingDialogUtil = new LoadingDialogUtil(getFragmentManager());
        }
        mLoadingDialogUtil.showLoading();

    }

    private void dismissDialog() {
        if (mLoadingDialogUtil != null) {
            mLoadingDialogUtil.dismissLoading();
        }
    }

    private LoadingDialogUtil mLoadingDialogUtil;

    @Override
    protected void initData() {
        // Without arguments, mList and mAdapter stay null and the list is never filled.
        if (getArguments() != null) {
            mDeviceId = getArguments().getLong("device_id", -1);
            mSubUserId = getArguments().getLong("subUserId", -1);
            mList = new ArrayList<>();
            // If the sub-user is missing from the database, the hosting activity is closed and no
            // adapter is created.
            User user = DBHelper.getInstance().findUserId(mSubUserId);
            if (user == null) {
                if (getActivity() != null)
                    getActivity().finish();
                return;
            }
            // Sex 0 selects the female colour and every other value the male colour.
            if (user.getSex() == 0) {
                mColor = mContext.getResources().getColor(R.color.female_baby);
            } else {
                mColor = mContext.getResources().getColor(R.color.male_baby);
            }
            mBirthday = user.getBirthday();
            mAdapter = new BabyRecordNewAdapter(mContext, mList, mBirthday, mColor, user.getSex(), this);
            rv_baby_record.setAdapter(mAdapter);
            initList();
        }
    }


    /**
     * Refills the shared mList in place, by device and sub-user, or by sub-user alone when
     * mDeviceId is -1, then redraws if the adapter exists. Does nothing until initData has created
     * mList.
     */
    private void initList() {
        if (mList != null) {
            mList.clear();
            List<BabyRecord> mListRecord;
            if (mDeviceId != -1) {
                mListRecord = DBHelper.getBaby().getBabyDataByDeviceAndSubUserId(mDeviceId, mSubUserId);
                mList.addAll(mListRecord);
            } else {
                mList.addAll(DBHelper.getBaby().getBabyDataBySubUserId(mSubUserId));
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void uiHandlerMessage(Message message) {

    }

    /**
     * Only finds the views and sets a vertical linear layout manager. The adapter is attached in
     * initData, which relies on rv_baby_record being found here.
     */
    @Override
    protected void initView(@NonNull View view) {
        layout_baby_record_delete_all = view.findViewById(R.id.layout_baby_record_delete_all);
        img_baby_record_delete_all = view.findViewById(R.id.img_baby_record_delete_all);
        rv_baby_record = view.findViewById(R.id.rv_baby_record);
        rv_baby_record.setLayoutManager(new LinearLayoutManager(mContext));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissDialog();
    }
}
