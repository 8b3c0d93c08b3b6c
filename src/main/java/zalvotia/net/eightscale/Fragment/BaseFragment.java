package zalvotia.net.eightscale.Fragment;

import zalvotia.net.eightscale.Interface.ToRefreshActivity;

/**
 * The eight-electrode scale's pages: the body fat scale's, with the screen to tell when a page changes the member.
 */
public abstract class BaseFragment extends cn.net.zalvotia.modulebodyfatscale.Fragment.BaseFragment {

    public void setToRefreshActivity(ToRefreshActivity toRefreshActivity) {
    }
}
