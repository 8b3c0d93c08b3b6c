package cn.net.zalvotia.modulebodyfatscale.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;

import cn.net.zalvotia.modulebodyfatscale.R;

/**
 * The scale module's other screens: a layout with the title bar (title_fl, title_back, title_tv); taps on views given
 * this listener go to onclickEvent.
 */
public abstract class BaseActivity extends BaseLanguageActivity implements View.OnClickListener {
    private LoadingIosDialogFragment mLoading;

    protected abstract int setLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onclickEvent(int id);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(setLayout());
        findViewById(R.id.title_back).setOnClickListener(this);
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        onclickEvent(v.getId());
    }

    /** The title bar: its colour, title and title colour; back shown unless hideBack. */
    protected void setThemetopbar(boolean hideBack, int background, String title, int textColor, int rightIcon) {
        ((FrameLayout) findViewById(R.id.title_fl)).setBackgroundColor(background);
        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        findViewById(R.id.title_back).setVisibility(hideBack ? View.GONE : View.VISIBLE);
    }

    protected void showloading() {
        if (mLoading == null) mLoading = new LoadingIosDialogFragment();
        mLoading.show(getSupportFragmentManager());
    }

    protected void hiedloading() {
        if (mLoading != null) mLoading.dismiss();
    }
}
