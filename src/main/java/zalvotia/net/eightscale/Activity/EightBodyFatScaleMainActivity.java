package zalvotia.net.eightscale.Activity;

import android.os.Bundle;
import android.widget.TextView;

import com.normevik.greendaolib.bean.Device;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.modulebase.BaseLanguageActivity;
import com.normevik.modulebase.R;

/**
 * The scale module's main screen, in its plainest form: the device opened with "device_id".
 */
public class EightBodyFatScaleMainActivity extends BaseLanguageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scale_main);
        Device device = DBHelper.getInstance().findDevice(getIntent().getLongExtra("device_id", -1));
        if (device == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_scale_name)).setText(device.getDeviceName());
    }
}
