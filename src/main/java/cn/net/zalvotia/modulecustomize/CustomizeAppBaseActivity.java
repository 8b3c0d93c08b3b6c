package cn.net.zalvotia.modulecustomize;

import com.normevik.elink.activity.base.AppBaseActivity;

/**
 * The customize module's screens: the app's screen template under this module's name.
 */
public abstract class CustomizeAppBaseActivity extends AppBaseActivity {
}
