package zalvotia.net.modulebloodglucose.Fragment;

import zalvotia.net.eightscale.Interface.ToRefreshActivity;

/**
 * The glucometer's pages: the body fat scale's, with the screen to tell when a page changes the member.
 */
public abstract class BaseFragment extends cn.net.zalvotia.modulebodyfatscale.Fragment.BaseFragment {
    protected ToRefreshActivity toRefreshActivity;

    public void setToRefreshActivity(ToRefreshActivity toRefreshActivity) {
        this.toRefreshActivity = toRefreshActivity;
    }
}
