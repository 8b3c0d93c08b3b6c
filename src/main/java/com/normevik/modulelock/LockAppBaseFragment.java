/*
 * Fixes the order in which lock fragments build their view. On each onCreateView the layout is
 * inflated without being attached, then initView, initData and initListener run in turn, so a
 * subclass can use its views before loading data or wiring listeners. Messages to the main-thread
 * handler go to uiHandlerMessage and are always reported as handled; pending ones are dropped in
 * onDestroy.
 */
package com.normevik.modulelock;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The lock's pages: the layout getLayoutId, then initView, initData and initListener, in that order; messages to
 * mHandler go to uiHandlerMessage.
 */
public abstract class LockAppBaseFragment extends Fragment {
    protected String TAG = "TagLock";
    protected Context mContext;
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        uiHandlerMessage(msg);
        return true;
    });

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void uiHandlerMessage(Message msg);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is set before any init hook runs, so each hook can use it.
        mContext = getContext();
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);
        initData();
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, so none of them reaches a
        // destroyed fragment.
        mHandler.removeCallbacksAndMessages(null);
    }
}
