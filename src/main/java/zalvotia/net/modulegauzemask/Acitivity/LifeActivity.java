/*
 * Filter life screen: it shows the remaining life passed in the MaskUtil.RESIDUE_LIFE extra as a
 * percentage on an arc and lets the user confirm a filter replacement. The confirmation sends
 * setReplaceFilter through the SmartMaskDeviceData instance, with which this activity registers as
 * the filter listener. The device's answer arrives in onFilter, which resets the display to 100 on
 * success.
 */
package zalvotia.net.modulegauzemask.Acitivity;

import zalvotia.net.modulegauzemask.Ble.SmartMaskDeviceData;
import zalvotia.net.modulegauzemask.R;
import zalvotia.net.modulegauzemask.Utils.MaskUtil;

import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.normevik.modulebase.dialog.HintDataDialogFragment;
import com.normevik.modulebase.widget.ArcProgressBar;

/**
 * @Description 滤芯寿命
 */
public class LifeActivity extends BaseActivity implements View.OnClickListener, SmartMaskDeviceData.onNotifyDataFilter {


    private ArcProgressBar arc_progress_bar;
    private TextView tv_value, tv_zero_tip, tv_ok;

    private int myNumber;

    private SmartMaskDeviceData smartMaskDeviceData;

    @Override
    protected int getLayout() {
        return R.layout.activity_gauzemask_life;
    }

    @Override
    protected void initView() {
        tv_public_title.setText("");
        arc_progress_bar = findViewById(R.id.arc_progress_bar);
        tv_value = findViewById(R.id.tv_value);
        tv_zero_tip = findViewById(R.id.tv_zero_tip);
        tv_ok = findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        // A missing extra gives 0, which shows 0% in red with the zero tip visible.
        myNumber = getIntent().getIntExtra(MaskUtil.RESIDUE_LIFE, 0);
        smartMaskDeviceData = SmartMaskDeviceData.getSmartMaskBleConfig();
        // If no SmartMaskDeviceData instance exists, no listener is registered and the later
        // replace confirmation sends nothing.
        if (smartMaskDeviceData != null) {
            smartMaskDeviceData.setOnNotifyDataFilter(this);
        }

        // Values under 20 are drawn red: 15 shows "15%" in red with the arc at 15, while 20 uses
        // the main colour.
        if (myNumber < 20) {
            tv_value.setTextColor(getResources().getColor(R.color.gauze_mask_red));
        } else {
            tv_value.setTextColor(getResources().getColor(R.color.gauze_mask_main));
        }
        tv_value.setText(myNumber + "%");
        arc_progress_bar.setProgress(myNumber);
        // The zero tip is only made visible here; it is hidden again only after a successful
        // replacement.
        if (myNumber == 0) {
            tv_zero_tip.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            showDialog();
        }
    }

    /**
     * 更换滤芯确认提示对话框
     */
    private void showDialog() {
        HintDataDialogFragment.newInstance()
                .setTitle(getResources().getString(R.string.gauze_mask_change_filter_tip))
                .setOk(getResources().getString(R.string.ok_bt), getResources().getColor(R.color.public_white), getResources().getDrawable(R.drawable.bg_gauzemask_btn))
                .setCancel(getResources().getString(R.string.cancel_bt), getResources().getColor(R.color.publicWarningRed))
                .setContent(getString(R.string.gauze_mask_change_filter_content), true, 0)
                .setOnDialogListener(new HintDataDialogFragment.OnDialogListener() {
                    @Override
                    public void tvSucceedListener(View view) {
                        // The command is only sent; the display changes later, when onFilter
                        // reports the result.
                        if (smartMaskDeviceData != null) {
                            smartMaskDeviceData.setReplaceFilter();
                        }
                    }

                    @Override
                    public void tvCancelListener(View view) {

                    }
                })
                .show(getSupportFragmentManager());
    }

    @Override
    protected void onClickRight() {

    }

    @Override
    protected void uiHandlerMessage(Message msg) {

    }

    /**
     * 更换滤芯回调
     *
     * @param result 结果
     */
    @Override
    public void onFilter(int result) {
        // A result of 0 counts as success and restores a full filter: 100% in the main colour,
        // with the zero tip hidden. Any other result only shows a failure toast and keeps the old
        // value.
        if (result == 0) {
            myNumber = 100;
            tv_value.setTextColor(getResources().getColor(R.color.gauze_mask_main));
            tv_zero_tip.setVisibility(View.GONE);
            tv_value.setText(myNumber + "%");
            arc_progress_bar.setProgress(myNumber);
        } else {//fail
            Toast.makeText(LifeActivity.this, R.string.gauze_mask_change_filter_fail, Toast.LENGTH_SHORT).show();
        }
    }
}
