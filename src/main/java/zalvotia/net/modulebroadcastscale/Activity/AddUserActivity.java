package zalvotia.net.modulebroadcastscale.Activity;

import cn.net.zalvotia.modulebodyfatscale.Activity.BaseActivity;
import zalvotia.net.modulebroadcastscale.Fragment.UserInfoFragment;
import zalvotia.net.modulebroadcastscale.R;
import zalvotia.net.modulebroadcastscale.Util.SPBroadCastBodyFat;

/**
 * Adds a member, who is then the one chosen for the scale: the member form in its create mode, which closes this
 * screen once the member is added.
 */
public class AddUserActivity extends BaseActivity {

    @Override
    protected int setLayout() {
        return R.layout.activity_bodyfat_add_user;
    }

    @Override
    protected void initView() {
        setThemetopbar(false, getResources().getIntArray(R.array.broad_body_fat_theme_color)[SPBroadCastBodyFat.getInstance()
                .getThemeColor()], getString(R.string.body_fat_scale_add_member), getResources().getColor(R.color.white), 0);
        getSupportFragmentManager().beginTransaction().replace(R.id.bodyfat_add_user_fl, new UserInfoFragment(null, true))
                .commitNow();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onclickEvent(int id) {
        if (id == R.id.title_back) finish();
    }
}
