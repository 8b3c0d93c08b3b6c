package com.normevik.modulethird.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulethird.R;
import com.normevik.modulethird.utils.SPThird;
import com.normevik.modulethird.utils.ThirdSignIn;

/**
 * Whether a member's measurements of a device go to Fitbit ("openhe_FITBIT", "describe", "deviceid", "subiD"):
 * switching it on signs in to Fitbit; the switch is kept for the member and device.
 */
public class FitbitActivity extends BaseLanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        link(this, "openhe_FITBIT", "Fitbit", on -> SPThird.getInstance().saveIsOpenFitBit(
                getIntent().getLongExtra("subiD", 0), getIntent().getLongExtra("deviceid", 0), on));
    }

    interface Save {
        void save(boolean on);
    }

    /**
     * The screen: the description and the switch (from the extra). Switched on, it signs in to the service and is kept
     * on if that is granted; refused, it goes off again and the extra "error_tip" shows.
     */
    static void link(BaseLanguageActivity activity, String extra, String service, Save save) {
        activity.setContentView(R.layout.activity_third_link);
        ((TextView) activity.findViewById(R.id.third_describe)).setText(activity.getIntent().getStringExtra("describe"));
        CompoundButton link = activity.findViewById(R.id.third_switch);
        link.setChecked(activity.getIntent().getBooleanExtra(extra, false));
        link.setOnCheckedChangeListener((button, on) -> {
            if (!on) {
                save.save(false);
                return;
            }
            ThirdSignIn.signIn(activity, service, granted -> {
                if (granted) {
                    save.save(true);
                } else {
                    button.setChecked(false);
                    String tip = activity.getIntent().getStringExtra("error_tip");
                    if (tip != null) Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
