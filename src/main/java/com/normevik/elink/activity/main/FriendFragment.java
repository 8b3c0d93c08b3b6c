package com.normevik.elink.activity.main;

import zalvotia.net.ailipushlibrary.AliPushMessageCallback;
import zalvotia.net.ailipushlibrary.AliPushUtils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.net.zalvotia.modulebodyfatscale.Util.T;

import com.normevik.elink.R;
import com.normevik.elink.activity.friend.Adapter.FriendListAdapter;
import com.normevik.elink.activity.friend.Dialog.AddFriendDialog;
import com.normevik.elink.activity.friend.FriendAllDataActivity;
import com.normevik.elink.activity.friend.FriendConfig;
import com.normevik.elink.activity.friend.MyMessageActivity;
import com.normevik.elink.activity.friend.MyQrCodeActivity;
import com.normevik.elink.activity.friend.SearchFriendIdActivity;
import com.normevik.httplib.app.bean.FriendList;
import com.normevik.httplib.app.bean.FriendListBean;
import com.normevik.httplib.app.bean.FriendMessageBean;
import com.normevik.httplib.app.friend.AddfrienHttpUtils;
import com.normevik.modulebase.config.BroadcastConfig;
import com.normevik.modulebase.dialog.HintDataDialog;
import com.normevik.modulebase.dialog.OpenPhotoDialog;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.AppStart;
import com.normevik.modulebase.utils.SP;
import com.normevik.modulebase.utils.TimeUtils;
import com.normevik.modulebase.utils.UserDataHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Friend list screen: pages friends from the server 30 at a time, refreshes on swipe or when shown
 * after ten minutes, and handles the camera permission for the scan entry.
 */
public class FriendFragment extends Fragment implements View.OnClickListener, EasyPermissions.PermissionCallbacks, SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private Toolbar toolbar;
    private TextView count;
    private boolean mRefresh = false;
    private long updataTime = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private TextView tv_no_data;
    private List<FriendList> friendLists;
    private AddfrienHttpUtils addfrienHttpUtils;
    private FriendListAdapter friendListAdapter;
    private FriendHandler friendHandler;
    /**
     * Server page number, 1-based: reset to 1 by onRefresh and advanced when a load-more returns rows.
     */
    private int start = 1;
    /**
     * REFRESH, LOADMORE and SHOWREFRESH are both the load mode passed to getFriendList and the
     * message codes read by FriendHandler.
     */
    private int REFRESH = 1;
    private int LOADMORE = 2;
    private int SHOWREFRESH = 3;
    /**
     * List size at the last notifyDataSetChanged; -1 forces the next non-empty result to notify.
     */
    private int currentnum = -1;
    private AddFriendDialog addFriendDialog;
    private boolean isWantOpenCamera;
    private String[] CAMERA = {Manifest.permission.CAMERA};
    private final int PERMISSION = 101;
    private OpenPhotoDialog mOpenPhotoDialog;
    private HintDataDialog mHintDataDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_smart, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mContext = view.getContext();
        toolbar = view.findViewById(R.id.tb_public_title);

        try {
            setHasOptionsMenu(true);
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }



        init(view);
    }

    private void init(View view) {
        initView(view);
        initData();
        initListener();
    }

    private void initData() {
        friendHandler = new FriendHandler();
        // get() runs in the same statement as construction, so it yields the new callback; the
        // fragment keeps no reference of its own to it.
        WeakReference<AliPushMessageCallback> aliPushMessageCallbackWeakReference = new WeakReference<>(new mAliPushMessageCallback());
        AliPushUtils.getInstance().setAliPushMessageCallback(aliPushMessageCallbackWeakReference.get());
        setShowRedcount();
        friendLists = new ArrayList<>();
        if (friendListAdapter==null){
            friendListAdapter = new FriendListAdapter(getContext(), friendLists, new FriendListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(FriendList friendList) {
                    // Requests the friend's data before FriendAllDataActivity opens: page 1, 100
                    // entries, with the lazy-loading refresh action.
                    UserDataHelper.getInstance().getUserAllData(Long.valueOf(SP.getInstance().getAppUserId()), SP.getInstance().getToken(),
                            0L,Long.valueOf(friendList.getAppUserId()), Long.valueOf(friendList.getSubUserId()), 1, 100, BroadcastConfig.LAZY_LOADING_REFRESH);

                    Intent intent = new Intent(getContext(), FriendAllDataActivity.class);
                    intent.putExtra(FriendConfig.ACTIVITY_APPID,friendList.getAppUserId());
                    intent.putExtra(FriendConfig.ACTIVITY_SUDID,friendList.getSubUserId());
                    intent.putExtra(FriendConfig.ACTIVITY_NICKNAME,friendList.getRemarkName());
                    intent.putExtra(FriendConfig.ACTIVITY_PHOTO,friendList.getSubUserPhoto());
                    intent.putExtra(FriendConfig.ACTIVITY_FRIENDID,friendList.getId());
                    intent.putExtra(FriendConfig.ACTIVITY_MAINUSER,friendList.getUserFlag());
                    intent.putExtra(FriendConfig.ACTIVITY_SEX,friendList.getSubUserSex());
                    try{
                        // If the age cannot be computed from the birthday, the extra is left out
                        // and the screen still opens.
                        intent.putExtra(FriendConfig.ACTIVITY_AGE, TimeUtils.getAge(friendList.getSubUserBirthday()));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Returning ACTIVITY_REFRESH as the result code makes onActivityResult reload
                    // the list.
                    startActivityForResult(intent,FriendConfig.ACTIVITY_REFRESH);
                }
            });

        }
        getFriendList(1, 30, REFRESH);
    }

    private void initView(View view) {
        count = view.findViewById(R.id.tv_redpostion);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        tv_no_data = view.findViewById(R.id.tv_no_data);
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener());
    }

    private void onLoadMore() {
        // Asks for the page after start, so the first load-more after a refresh asks for page 2.
        getFriendList(start + 1, 30, LOADMORE);
    }

    private void initListener() {

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        getActivity().getMenuInflater().inflate(R.menu.toolbar_mene_more, menu);

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.scan) {
            if (addFriendDialog == null) {
                addFriendDialog = new AddFriendDialog(new AddFriendDialog.OnItemClick() {
                    @Override
                    public void onItem(int pos) {
                        //这里选择扫一扫 search added my message my QR code
                        switch (pos) {
                            case 1:
                                isWantOpenCamera = true;
                                initPermissions();
                                break;
                            case 2:
                                startActivityForResult(new Intent(getContext(), SearchFriendIdActivity.class),FriendConfig.ACTIVITY_REFRESH);
                                break;
                            case 3:
                                startActivityForResult(new Intent(getContext(), MyQrCodeActivity.class),FriendConfig.ACTIVITY_REFRESH);

                                break;
                            case 4:
                                startActivityForResult(new Intent(getContext(), MyMessageActivity.class),FriendConfig.ACTIVITY_REFRESH);

                                break;
                        }
                        // Dismissed after every choice, including a position no case handles.
                        addFriendDialog.dismiss();
                    }
                });
            }
            // Set on every show, so the dialog reflects the latest unread state from
            // getMessageList.
            addFriendDialog.setShowRedCount(FriendConfig.SHOWREDCOUNT);
            addFriendDialog.show(getFragmentManager());
        }
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onRefresh() {
        start = 1;
        getFriendList(1, 30, REFRESH);

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads when the fragment becomes visible (or mRefresh is set) and the last successful
        // refresh is at least 10 min old (10 * 60 * 1000 = 600000 ms). updataTime starts at 0, so
        // the first check always reloads.
        if (!hidden || mRefresh) {
            if (System.currentTimeMillis() >= updataTime + 10 * 60 * 1000) {
                //需要刷新
                showload();
                onRefresh();

            }
        }
    }
    private void showload() {
        // Fallback: hides the spinner after 7000 ms if no response arrives; a response replaces
        // this message.
        friendHandler.removeMessages(SHOWREFRESH);
        friendHandler.sendEmptyMessageDelayed(SHOWREFRESH, 7000);

        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean hidden = isHidden();
        setShowRedcount();
        // Reuses the visibility and staleness check on resume, since onHiddenChanged is not called
        // then.
        onHiddenChanged(hidden);
        // Set when Scan is picked in the dialog; the permission check is repeated here, then the
        // flag is cleared.
        if (isWantOpenCamera){
            initPermissions();
            isWantOpenCamera = false;
        }
    }

    /**
     * The parameter start shadows the field; onRefresh resets the field and a load-more that
     * returns rows advances it.
     */
    public void getFriendList(int start, int length, int state) {
        if (addfrienHttpUtils == null) {
            addfrienHttpUtils = new AddfrienHttpUtils();
        }
        addfrienHttpUtils.friendList(SP.getInstance().getAppUserId(), SP.getInstance().getToken(), start, length, new AddfrienHttpUtils.OnFriendListListener() {
            @Override
            public void onSuccess(FriendListBean homeBean) {
                if (homeBean.getCode() == 200) {
                    // A second load-more sent before the first one's reply asks for the same page.
                    if (state == LOADMORE && start != FriendFragment.this.start + 1) {
                        return;
                    }
                    if (homeBean.getData() != null && homeBean.getData().getList() != null) {
                        // Only a refresh clears the list and stamps updataTime; load-more appends,
                        // so a null page leaves both the list and the timestamp unchanged.
                        if (state == REFRESH) {
                            updataTime = System.currentTimeMillis();
                            friendLists.clear();
                            currentnum = -1;
                        }
                        friendLists.addAll(homeBean.getData().getList());
                        if (state == LOADMORE && !homeBean.getData().getList().isEmpty()) {
                            FriendFragment.this.start = start;
                        }
                    }
                    if (friendLists.size() > 0) {
                        // The adapter is attached only when the empty view was showing; later
                        // results just notify it.
                        if (tv_no_data != null && tv_no_data.getVisibility() == View.VISIBLE) {
                            tv_no_data.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(friendListAdapter);
                        } else {
                            // Skips the notify when the size has not changed, e.g. a load-more
                            // that returned no rows.
                            if (currentnum != friendLists.size()) {
                                friendListAdapter.notifyDataSetChanged();
                                currentnum = friendLists.size();
                            }
                        }

                    } else {
                        tv_no_data.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                }else {
                    HttpCodeIm.getInstance().onCode(homeBean.getCode());
                }
                friendHandler.removeMessages(SHOWREFRESH);
                // Replaces the 7000 ms fallback and hides the spinner 580 ms after a response.
                friendHandler.sendEmptyMessageDelayed(SHOWREFRESH,580);
            }

            @Override
            public void onFailed() {
                T.showShort(getContext(), R.string.network_error_tips);
                friendHandler.removeMessages(SHOWREFRESH);
                // On failure the spinner is hidden at once rather than after a delay.
                friendHandler.sendEmptyMessage(SHOWREFRESH);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must equal ACTIVITY_REFRESH to trigger a
        // reload.
        if (requestCode == FriendConfig.ACTIVITY_REFRESH && resultCode ==FriendConfig.ACTIVITY_REFRESH){
            showload();
            onRefresh();
        }
    }

    protected void initPermissions() {
        //判断是否有某个权限
        if (!EasyPermissions.hasPermissions(getContext(), CAMERA)) {
            // The result comes back with request code 101 through onRequestPermissionsResult and
            // EasyPermissions.
            EasyPermissions.requestPermissions(getActivity(), getContext().getString(R.string.open_camera_permission),
                    PERMISSION, CAMERA);
        }else {
            isWantOpenCamera = false;
            startActivity(new Intent(getContext(), ScanCodeActivity.class));
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
            startActivity(new Intent(getContext(), ScanCodeActivity.class));
            if (mOpenPhotoDialog != null) {
                mOpenPhotoDialog.dismiss();
            }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A rationale is still allowed, so a toast says why it is needed. Otherwise the system will not
        // show the prompt again, and a hint dialog is shown whose confirm button calls
        // AppStart.startUseSetActivity.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), CAMERA[0])) {
            Toast.makeText(getActivity(), getContext().getString(R.string.open_camera_permission), Toast.LENGTH_SHORT).show();
        } else {
            mHintDataDialog = new HintDataDialog(getContext(), getContext().getString(R.string.warm_reminder_title),
                    getContext().getString(R.string.open_camera_permission), new HintDataDialog.DialogListener() {
                @Override
                public void tvSucceedListener(View view) {
                    AppStart.startUseSetActivity(getContext());
                }

                @Override
                public void tvCancelListener(View view) {

                }
            });
            mHintDataDialog.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    /**
     * Loads the next page when scrolling stops with the last item fully visible, and only if the
     * last scroll moved toward the end.
     */
    public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

        private boolean isSlidingUpward = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();

            //当不滑动时
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                //获取最后一个完全显示的item position
                int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();

                int itemCount = manager.getItemCount();

                // With 30 items this fires once position 29 is fully visible.
                if (lastItemPosition == (itemCount - 1) && isSlidingUpward) {
                    onLoadMore();
                }
            }


        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            //dy表示y轴上滑动的距离
            isSlidingUpward = dy > 0;


        }

    }

    public void setShowRedcount() {
        if (FriendConfig.SHOWREDCOUNT) {
            if (count != null) {
                count.setVisibility(View.VISIBLE);
            }
        } else {
            if (count != null) {
                count.setVisibility(View.GONE);
            }
        }
    }

    private void getMessageList() {
        // Replaces the shared instance that getFriendList also uses.
        addfrienHttpUtils = new AddfrienHttpUtils();
        // Page 1 with length 1: only the total and whether any row exists are needed.
        addfrienHttpUtils.getMyMessgeNoRead(SP.getInstance().getAppUserId(), SP.getInstance().getToken(), 1, 1, new AddfrienHttpUtils.OnFriendMessage() {
            @Override
            public void onSuccess(FriendMessageBean friendMessageBean) {
                if (friendMessageBean.getData() != null && friendMessageBean.getData().getList() != null) {
                    int currentNum = SP.getInstance().getNoReadMessage();
                    // Hides the red dot only when the stored count already covers the server total
                    // and no unread rows came back. Otherwise the new total is stored and the dot
                    // is shown.
                    if (currentNum >= friendMessageBean.getData().getTotal() && friendMessageBean.getData().getList().size() <= 0) {
                        FriendConfig.SHOWREDCOUNT = false;
                    } else {
                        SP.getInstance().putNoReadMessage(friendMessageBean.getData().getTotal());
                        FriendConfig.SHOWREDCOUNT = true;
                    }
                    setShowRedcount();
                }


            }

            @Override
            public void onFailed() {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private class mAliPushMessageCallback implements AliPushMessageCallback {
        @Override
        public void onPushMessage(String message) {
            Log.e("FriendFragment", "Friend 接收到消息:" + message);
            // Every push message triggers a fresh unread count.
            getMessageList();

        }
    }

    /**
     * Bound to the looper of the thread that builds it in initData. It only stops the refresh
     * spinner; REFRESH messages are ignored.
     */
    public class FriendHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOADMORE || msg.what == SHOWREFRESH){
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

        }
    }
}
