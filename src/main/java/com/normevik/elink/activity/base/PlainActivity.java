/*
 * Shows a screen's title and every intent extra as sorted "name: value" lines; subclasses only
 * supply the title.
 */
package com.normevik.elink.activity.base;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.normevik.elink.R;

import java.util.TreeSet;

/**
 * A screen in its plainest form: its title, and each extra it was opened with as "name: value".
 */
public abstract class PlainActivity extends AppBaseActivity {

    protected abstract int getTitleId();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_plain;
    }

    @Override
    protected void initView() {
        mTvTopTitle.setText(getTitleId());
        StringBuilder text = new StringBuilder();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // TreeSet sorts the keys, so extras b=2 and a=1 show as "a: 1" and then "b: 2"; trim
            // drops the last newline, and a screen opened with no extras shows empty text.
            for (String key : new TreeSet<>(extras.keySet())) {
                text.append(key).append(": ").append(extras.get(key)).append('\n');
            }
        }
        ((TextView) findViewById(R.id.tv_plain_content)).setText(text.toString().trim());
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }
}
