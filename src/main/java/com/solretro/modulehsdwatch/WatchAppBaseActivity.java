/*
 * Template for the watch's plain screens: onCreate sets mContext, then fixes the order layout,
 * views, data, listeners, so each hook can rely on the steps before it. Subclasses fill in the
 * five abstract hooks, and mHandler runs on the main looper.
 */
package com.solretro.modulehsdwatch;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.normevik.modulebase.BaseLanguageActivity;

/**
 * The watch's other screens: the layout getLayoutId, then initView, initData and initListener; messages to mHandler
 * go to uiHandlerMessage.
 */
public abstract class WatchAppBaseActivity extends BaseLanguageActivity {
    protected Context mContext;
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        uiHandlerMessage(msg);
        return true;
    });

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void uiHandlerMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        initView();
        initData();
        initListener();
    }

    protected void myFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so uiHandlerMessage never runs
        // after the screen is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
