package cn.net.zalvotia.wifibodyfatscale.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.normevik.modulebase.utils.ChangeIconColorUtil;

import cn.net.zalvotia.wifibodyfatscale.R;
import cn.net.zalvotia.wifibodyfatscale.Util.WifiSPbodyfat;

/**
 * The Wi-Fi scale's screens: the body fat scale's, with this module's theme colour (Theme_color). A "device_id" extra
 * is the scale the screens are for.
 */
public abstract class BaseActivity extends cn.net.zalvotia.modulebodyfatscale.Activity.BaseActivity {
    protected int Theme_color;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().hasExtra("device_id")) {
            WifiSPbodyfat.getInstance().setDeviceId(getIntent().getLongExtra("device_id", 0));
        }
        Theme_color = getResources().getIntArray(R.array.theme_color)[WifiSPbodyfat.getInstance().getThemeColor()];
        super.onCreate(savedInstanceState);
    }

    /** The title bar, its right icon tinted in iconColor. */
    protected void setThemetopbar(boolean showRight, int background, String title, int textColor, int rightIcon, int iconColor) {
        setThemetopbar(showRight, background, title, textColor, rightIcon);
        if (rightIcon != 0) {
            ((ImageView) findViewById(R.id.title_right)).setImageDrawable(ChangeIconColorUtil.getTintDrawable(this, rightIcon, iconColor));
        }
    }
}
