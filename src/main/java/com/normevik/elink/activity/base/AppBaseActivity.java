/*
 * Gives each screen a fixed onCreate sequence: window setup, the layout from getLayoutId, the
 * toolbar lookup, then initView, initData and initListener in that order. Subclasses fill in those
 * hooks and uiHandlerMessage, which receives the messages sent to mHandler. The back key and the
 * toolbar's home both end in myFinish, and the toolbar's right item calls onClickRight, so
 * subclasses override those two to change how the screen closes or what the right item does.
 */
package com.normevik.elink.activity.base;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.normevik.elink.R;
import com.normevik.modulebase.BaseLanguageActivity;

import java.lang.ref.WeakReference;

/**
 * Template of the app's screens: layout, toolbar (R.id.tb_public_title, title R.id.tv_public_title), status bar
 * colour, language, portrait mode and a handler that lives no longer than the screen.
 */
public abstract class AppBaseActivity extends BaseLanguageActivity {
    protected String TAG = getClass().getName();
    /**
     * The handler is made while the screen is constructed on the main thread, so its messages are
     * handled there; onDestroy removes any still pending.
     */
    protected Handler mHandler = new MyHandler(this);
    protected Context mContext;
    protected Toolbar mToolbar;
    protected TextView mTvTopTitle;
    /** A colour resource for the status bar; 0 keeps the theme's. */
    protected int mStatusBarColor;

    /**
     * Static with a weak reference, so a queued message does not keep a finished screen in memory;
     * once the screen is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AppBaseActivity> mActivity;

        MyHandler(AppBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() == null) return;
            mActivity.get().uiHandlerMessage(msg);
        }
    }

    protected abstract void uiHandlerMessage(Message msg);

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindows();
        setContentView(getLayoutId());
        mContext = this;
        // Runs before initView, so subclasses can use mToolbar and mTvTopTitle there; both are
        // null if the layout lacks those ids.
        findTopView();
        initView();
        initData();
        initListener();
    }

    protected void initWindows() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // initWindows runs at the start of onCreate, so a subclass must set this in a field
        // initializer or constructor for it to take effect.
        if (mStatusBarColor != 0) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, mStatusBarColor));
        }
    }

    private void findTopView() {
        mToolbar = findViewById(R.id.tb_public_title);
        mTvTopTitle = findViewById(R.id.tv_public_title);
        if (mToolbar != null) {
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    protected void onClickRight() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            myFinish();
            return true;
        } else if (id == R.id.img_public_right) {
            onClickRight();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means only the first event of a held key finishes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            myFinish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void myFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
