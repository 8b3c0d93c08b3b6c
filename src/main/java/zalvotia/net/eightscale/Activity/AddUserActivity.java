package zalvotia.net.eightscale.Activity;

import cn.net.zalvotia.modulebodyfatscale.Activity.BaseActivity;
import zalvotia.net.eightscale.Fragment.MeInfoFragment;
import zalvotia.net.eightscale.R;
import zalvotia.net.eightscale.SPEightbodyfat;

/**
 * Adds a member, who is then the current one: the member page in its create mode, which closes this screen once the
 * member is added.
 */
public class AddUserActivity extends BaseActivity {

    @Override
    protected int setLayout() {
        return R.layout.activity_bodyfat_add_user;
    }

    @Override
    protected void initView() {
        setThemetopbar(false, getResources().getIntArray(R.array.theme_color)[SPEightbodyfat.getInstance().getThemeColor()],
                getString(R.string.body_fat_scale_add_member), getResources().getColor(R.color.white), 0);
        MeInfoFragment page = new MeInfoFragment();
        page.setIscreat(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.bodyfat_add_user_fl, page).commitNow();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onclickEvent(int id) {
        if (id == R.id.title_back) finish();
    }
}
