package zalvotia.net.modulebloodglucose.Activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;

import zalvotia.net.eightscale.Interface.ToRefreshActivity;
import zalvotia.net.modulebloodglucose.Fragment.UserFragment;
import zalvotia.net.modulebloodglucose.R;
import zalvotia.net.modulebloodglucose.Utils.SPGlucose;

/**
 * The glucometer's screen, in its plainest form: the member's page, where the title's right icon deletes the member
 * shown, or, on the main user's, adds one; and the week's summary to share. With the extra "create" the page adds a
 * member, and the screen closes once the member is added.
 */
public class GlucoseMainActivity extends BaseActivity implements ToRefreshActivity {
    private UserFragment mPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_glucose_main;
    }

    /** The member whose data shows: the current one, else (now current) the main user. */
    private User member() {
        User user = DBHelper.getInstance().findUserId(SPGlucose.getInstance().getSubUserId());
        if (user == null) {
            user = DBHelper.getInstance().findUserMain();
            SPGlucose.getInstance().saveCurrentSubUserId(user.getSubUserId());
        }
        return user;
    }

    @Override
    protected void initView() {
        if (getIntent().hasExtra("device_id")) SPGlucose.getInstance().setDeviceId(getIntent().getLongExtra("device_id", 0));
        boolean create = getIntent().getBooleanExtra("create", false);
        setTitle(getString(create ? R.string.body_fat_scale_add_member : R.string.device_type_name_glucometer),
                getResources().getColor(R.color.bloodglucos_them), getResources().getColor(R.color.white), !create);
        mPage = new UserFragment();
        mPage.setCreate(member(), create);
        mPage.setToRefreshActivity(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.glucose_user_fl, mPage).commitNow();
        findViewById(R.id.glucose_share).setVisibility(create ? View.GONE : View.VISIBLE);
        findViewById(R.id.glucose_share).setOnClickListener(v -> startActivity(new Intent(this, ShareActivity.class)));
    }

    @Override
    protected void initData() {
        refreshfromFragment(0, mPage, member());
    }

    @Override
    protected void onClickRight() {
        if (member().getUserFlag() == 1) {
            startActivity(new Intent(this, GlucoseMainActivity.class).putExtra("create", true));
        } else {
            mPage.DelUser();
        }
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }

    @Override
    public void refreshfromFragment(int type, Fragment fragment, User user) {
        whoTitleShow(true, 0, true, member().getUserFlag() == 1 ? R.drawable.bg_add_image : R.drawable.delete_family_bt);
    }
}
