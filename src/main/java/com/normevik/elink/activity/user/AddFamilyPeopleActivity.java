/*
 * Reads nickname, birthday and sex from the form when save is tapped and posts them with the
 * account's id and token to add a sub-user. A reply with code 200 is turned into a User from the
 * server's data, stored through DBHelper, and the screen finishes with RESULT_OK. Any other code,
 * or a failed request, goes to HttpCodeIm and the screen stays open for another try.
 */
package com.normevik.elink.activity.user;

import android.os.Message;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.normevik.elink.R;
import com.normevik.elink.activity.base.AppBaseActivity;
import com.normevik.greendaolib.bean.User;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.app.bean.HttpUser;
import com.normevik.httplib.app.bean.SubUserDataBean;
import com.normevik.httplib.app.user.SubUserHttpUtils;
import com.normevik.modulebase.listener.HttpCodeIm;
import com.normevik.modulebase.utils.SP;

/**
 * Adds a family member (AppStart.addFamilyPeople): nickname, sex and birthday, sent to the server and stored.
 */
public class AddFamilyPeopleActivity extends AppBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_family_people;
    }

    @Override
    protected void initView() {
        mTvTopTitle.setText(R.string.add_family_member);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_add_family_save).setOnClickListener(v -> save());
    }

    private void save() {
        String nickname = ((EditText) findViewById(R.id.et_add_family_name)).getText().toString().trim();
        String birthday = ((EditText) findViewById(R.id.et_add_family_birthday)).getText().toString().trim();
        // Male gives 1; anything else gives 0, including no button checked, where the id is -1.
        int sex = ((RadioGroup) findViewById(R.id.rg_add_family_sex)).getCheckedRadioButtonId() == R.id.rb_add_family_male ? 1 : 0;
        // The empty string and the seven nulls fill parameters this form does not collect.
        new SubUserHttpUtils().postAddSubUser(SP.getInstance().getAppUserId(), SP.getInstance().getToken(), nickname, "", sex,
                birthday, null, null, null, null, null, null, null, new SubUserHttpUtils.OnAddSubUserListener() {
                    @Override
                    public void onSuccess(SubUserDataBean bean) {
                        // A non-200 code is reported through HttpCodeIm and nothing is stored.
                        if (bean.getCode() != 200) {
                            HttpCodeIm.getInstance().onCode(bean.getCode());
                            return;
                        }
                        // The stored User is built from the server's reply, not the form, so it
                        // carries the sub-user id the server assigned.
                        HttpUser data = bean.getData();
                        User user = new User();
                        user.setSubUserId(data.getSubUserId());
                        user.setAppUserId(data.getAppUserId());
                        user.setNickname(data.getNickname());
                        user.setSex(data.getSex());
                        user.setBirthday(data.getBirthday());
                        DBHelper.getInstance().addUser(user);
                        // RESULT_OK tells the caller a member was added and is now in the DB.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFailed() {
                        // A request that never got a reply is reported as code 400, the same path
                        // as a server error.
                        HttpCodeIm.getInstance().onCode(400);
                    }
                });
    }

    @Override
    protected void uiHandlerMessage(Message msg) {
    }
}
