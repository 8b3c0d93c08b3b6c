package zalvotia.net.eightscale.Interface;

import androidx.fragment.app.Fragment;

import com.normevik.greendaolib.bean.User;

/**
 * The screen hosting a member's page, told when the page changed the member shown (type: what happened, 8 deleted).
 */
public interface ToRefreshActivity {
    void refreshfromFragment(int type, Fragment fragment, User user);
}
