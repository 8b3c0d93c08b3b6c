package zalvotia.net.modulebloodglucose.Activity;

import android.view.View;
import android.widget.ImageView;

import zalvotia.net.modulebloodglucose.R;

/**
 * The glucometer's screens: the eight-electrode scale's, with the title in one call and the back icon's picture.
 */
public abstract class BaseActivity extends zalvotia.net.eightscale.Activity.BaseActivity {

    /** The title, the bar's colour and the title's; the right icon shown if showRight. */
    protected void setTitle(String title, int background, int textColor, boolean showRight) {
        setTitle(title, background, textColor);
        findViewById(R.id.title_right).setVisibility(showRight ? View.VISIBLE : View.GONE);
    }

    protected void setBackIcon(int res) {
        ((ImageView) findViewById(R.id.title_back)).setImageResource(res);
    }
}
