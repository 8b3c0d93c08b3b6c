package cn.net.zalvotia.modulebodyfatscale.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulebase.dialog.LoadingIosDialogFragment;

import cn.net.zalvotia.modulebodyfatscale.R;

/**
 * The scale module's other screens: a layout with the title bar (title_fl, title_back, title_tv, maybe title_right);
 * taps on views given this listener go to onclickEvent.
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
        View right = findViewById(R.id.title_right);
        if (right != null) right.setOnClickListener(this);
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
        onclickEvent(v.getId());
    }

    /** The title bar: its colour, title and title colour; the right icon (rightIcon, where the layout has one) if showRight. */
    protected void setThemetopbar(boolean showRight, int background, String title, int textColor, int rightIcon) {
        ((FrameLayout) findViewById(R.id.title_fl)).setBackgroundColor(background);
        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        ImageView right = findViewById(R.id.title_right);
        if (right != null) {
            right.setVisibility(showRight ? View.VISIBLE : View.GONE);
            if (rightIcon != 0) right.setImageResource(rightIcon);
        }
    }

    protected void showloading() {
        if (mLoading == null) mLoading = new LoadingIosDialogFragment();
        mLoading.show(getSupportFragmentManager());
    }

    protected void hiedloading() {
        if (mLoading != null) mLoading.dismiss();
    }
}
