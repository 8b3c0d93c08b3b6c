/*
 * Gives the scale pages one creation order: onCreateView inflates LayoutId, then calls findView on
 * the new view, then initData. A subclass must therefore set LayoutId before the view is created,
 * and initData can use the views bound in findView. Messages posted to mHandler run on the main
 * thread and are cleared when the fragment is destroyed.
 */
package cn.net.zalvotia.modulebodyfatscale.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.normevik.modulebase.dialog.LoadingIosDialogFragment;

/**
 * The scale module's pages: the layout LayoutId; findView, then initData; taps on views given this listener go to
 * OnclickEvent, and messages to mHandler to uiHandlerMessage.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected int LayoutId;
    /**
     * Runs on the main looper so uiHandlerMessage may touch views; returning true marks each
     * message handled.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        uiHandlerMessage(msg);
        return true;
    });
    private LoadingIosDialogFragment mLoading;

    protected abstract void findView(View view);

    protected abstract void initData();

    protected abstract void OnclickEvent(int id);

    protected abstract void uiHandlerMessage(Message msg);

    /** The theme changed to the colour. */
    public abstract void chageTheme(int color);

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutId, container, false);
        findView(view);
        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
        OnclickEvent(v.getId());
    }

    protected void showPopup(View anchor, PopupWindow popup, int gravity) {
        popup.showAtLocation(anchor, gravity, 0, 0);
    }

    protected void showLoading() {
        if (mLoading == null) mLoading = new LoadingIosDialogFragment();
        // The dialog is shown through the parent fragment manager, so it belongs to the host
        // rather than to this fragment.
        mLoading.show(getParentFragmentManager());
    }

    protected void dismissLoading() {
        // isAdded keeps dismiss from running on a dialog that was never shown or is already gone.
        if (mLoading != null && mLoading.isAdded()) mLoading.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping pending messages keeps uiHandlerMessage from running after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
}
