// Stand-in for the sign-in service (account sign-in and registration are a service, not rebuilt here): one action
// signs in against the app's server and stores what SplashActivity reads.
package com.normevik.elink.activity.user;

import android.content.Intent;
import android.os.Message;
import android.widget.EditText;

import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.elink.activity.main.MainActivity;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.utils.SP;

import cn.net.zalvotia.modulebodyfatscale.Util.T;

public class SelectLoginRegisteredActivity extends AppBaseActivity {

    static class LoginBean {
        int code;
        long appUserId;
        String token;
        User user;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_login;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_login).setOnClickListener(v -> signIn(((EditText) findViewById(R.id.et_login_account)).getText().toString()));
    }

    private void signIn(String account) {
        HttpClient.post("user/login", HttpClient.params("account", account), LoginBean.class, new HttpClient.OnResult<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                if (bean.code != 200) {
                    onFailed();
                    return;
                }
                SP.getInstance().putAppUserId(bean.appUserId);
                SP.getInstance().putToken(bean.token);
                DBHelper.getInstance().addUser(bean.user);
                Intent intent = new Intent(mContext, MainActivity.class);
                if (bean.user.getNickname() == null || bean.user.getNickname().isEmpty()) {
                    intent = new Intent(mContext, FirstLoginActivity.class).putExtra("subUserId", bean.user.getSubUserId());
                }
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed() {
                T.showShort(mContext, R.string.network_error_tips);
            }
        });
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }
}
