package zalvotia.net.eightscale.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevik.modulebase.BaseLanguageActivity;

import zalvotia.net.eightscale.R;

/**
 * The eight-electrode scale's screens: a layout with the title bar (title_fl, title_back, title_tv, title_right); back
 * closes the screen, the right icon calls onClickRight, and messages to mHandler go to uiHandlerMessage.
 */
public abstract class BaseActivity extends BaseLanguageActivity {
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        uiHandlerMessage(msg);
        return true;
    });

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void onClickRight();

    protected abstract void uiHandlerMessage(Message msg);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.title_back).setOnClickListener(v -> finish());
        findViewById(R.id.title_right).setOnClickListener(v -> onClickRight());
        initView();
        initData();
    }

    /** The title, the bar's colour and the title's. */
    protected void setTitle(String title, int background, int textColor) {
        findViewById(R.id.title_fl).setBackgroundColor(background);
        TextView titleView = findViewById(R.id.title_tv);
        titleView.setText(title);
        titleView.setTextColor(textColor);
    }

    /** Which title icons show, and their pictures (0 keeps the layout's). */
    protected void whoTitleShow(boolean showLeft, int leftIcon, boolean showRight, int rightIcon) {
        icon(R.id.title_back, showLeft, leftIcon);
        icon(R.id.title_right, showRight, rightIcon);
    }

    private void icon(int id, boolean show, int res) {
        ImageView icon = findViewById(id);
        icon.setVisibility(show ? View.VISIBLE : View.GONE);
        if (res != 0) icon.setImageResource(res);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
