/*
 * Adapts the body fat scale's main screen to the eight-electrode scale by supplying its current
 * member, record source, share screen and member page. The title's right icon follows the member
 * shown: the main user (flag 1) gets the add icon and anyone else the delete icon. A click does
 * whichever the icon shows.
 */
package zalvotia.net.eightscale.Activity;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;

import java.util.List;

import cn.net.zalvotia.modulebodyfatscale.Activity.BodyFatMainActivity;
import zalvotia.net.eightscale.Fragment.MeInfoFragment;
import zalvotia.net.eightscale.Interface.ToRefreshActivity;
import zalvotia.net.eightscale.R;
import zalvotia.net.eightscale.SPEightbodyfat;

/**
 * The eight-electrode scale's main screen, in its plainest form: as the body fat scale's, with this scale's
 * measurements and share card and its member page. On that page the title's right icon deletes the member shown, or,
 * on the main user's, adds one.
 */
public class EightBodyFatScaleMainActivity extends BodyFatMainActivity implements ToRefreshActivity {

    @Override
    protected void initView() {
        // Stored before super.initView so that the base's setup already sees this device's id.
        SPEightbodyfat.getInstance().setDeviceId(deviceid);
        super.initView();
    }

    @Override
    protected User member() {
        User user = DBHelper.getInstance().findUserId(SPEightbodyfat.getInstance().getCurrenSubUserId());
        // If the saved member is no longer in the database, the main user is used instead and
        // saved as current, so later calls agree.
        if (user == null) {
            user = DBHelper.getInstance().findUserMain();
            SPEightbodyfat.getInstance().saveCurrenSubUserId(user.getSubUserId());
        }
        return user;
    }

    @Override
    protected List<BodyFatRecord> history() {
        return DBHelper.getEightBodyFat().getData(member().getSubUserId(), deviceid);
    }

    @Override
    protected Class<? extends Activity> shareScreen() {
        return ShareActivity.class;
    }

    @Override
    protected Fragment memberPage() {
        MeInfoFragment page = new MeInfoFragment();
        page.setToRefreshActivity(this);
        // Sets the right icon for the current member as soon as the page is built.
        refreshfromFragment(0, page, member());
        return page;
    }

    @Override
    protected void onClick(int resId) {
        if (resId == R.id.title_right) {
            // The fragment in bodyfat_personal is the one that performs the delete.
            MeInfoFragment page = (MeInfoFragment) getSupportFragmentManager().findFragmentById(R.id.bodyfat_personal);
            if (member().getUserFlag() == 1) startActivity(AddUserActivity.class); else page.DelUser();
        } else {
            super.onClick(resId);
        }
    }

    @Override
    public void refreshfromFragment(int type, Fragment fragment, User user) {
        title_right.setImageResource(user.getUserFlag() == 1 ? R.drawable.bg_add_image : R.drawable.delete_family_bt);
    }
}
