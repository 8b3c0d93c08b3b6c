package zalvotia.net.modulegauzemask.Acitivity;

import android.view.View;
import android.widget.TextView;

import zalvotia.net.modulegauzemask.R;

/**
 * The mask's other screens: the mask's base without its scan, with the title (tv_public_title).
 */
public abstract class BaseActivity extends BaseAppActivity {
    protected TextView tv_public_title;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        tv_public_title = findViewById(R.id.tv_public_title);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onServiceSuccess() {
    }

    @Override
    public void onServiceErr() {
    }

    @Override
    public void unbindServices() {
    }
}
