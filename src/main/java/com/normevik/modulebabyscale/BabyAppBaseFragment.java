package com.normevik.modulebabyscale;

import com.normevik.modulelock.LockAppBaseFragment;

/**
 * The baby scale's pages: the lock's page skeleton (layout, then initView, initData and initListener; messages to
 * mHandler go to uiHandlerMessage).
 */
public abstract class BabyAppBaseFragment extends LockAppBaseFragment {
}
