/*
 * Adds, updates and deletes family members. Each method posts the account id, token and the
 * member's fields to one path and passes the answer's bean class along with the typed listener.
 * Add answers with the member in a SubUserDataBean; update answers with UpdateSubUserBean, which
 * holds only a code. No state is kept, so calls are independent.
 */
package com.normevik.httplib.app.user;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.DeleteSubUserBean;
import com.normevik.httplib.app.bean.SubUserDataBean;
import com.normevik.httplib.app.bean.UpdateSubUserBean;

/**
 * The account's family members (sub-users) on the server.
 */
public class SubUserHttpUtils {

    /**
     * These listeners only fix the OnResult type, and each must match the bean class its call
     * names.
     */
    public interface OnUpdateSubUserListener extends HttpClient.OnResult<UpdateSubUserBean> {
    }

    public interface OnDeleteSubUserListener extends HttpClient.OnResult<DeleteSubUserBean> {
    }

    public interface OnAddSubUserListener extends HttpClient.OnResult<SubUserDataBean> {
    }

    /** Adds a family member; the answer holds it with its new subUserId. */
    public void postAddSubUser(long appUserId, String token, String nickname, String photo, Integer sex, String birthday,
                               String height, String weight, String heightUnit, String weightUnit, String relation,
                               String weightGoal, String weightGoalUnit, OnAddSubUserListener listener) {
        // No subUserId goes up here; relation and the weight goal are sent only on add.
        HttpClient.post("subUser/add", HttpClient.params("appUserId", appUserId, "token", token, "nickname", nickname,
                "photo", photo, "sex", sex, "birthday", birthday, "height", height, "weight", weight, "heightUnit", heightUnit,
                "weightUnit", weightUnit, "relation", relation, "weightGoal", weightGoal, "weightGoalUnit", weightGoalUnit),
                SubUserDataBean.class, listener);
    }

    /**
     * sex is a primitive int here, so unlike on add it cannot be left null.
     */
    public void postUpdateSubUser(long appUserId, String token, long subUserId, String nickname, String photo, int sex,
                                  String birthday, String height, String weight, String heightUnit, String weightUnit,
                                  OnUpdateSubUserListener listener) {
        // subUserId picks the member to change; relation, weightGoal and weightGoalUnit are not
        // sent, so this call cannot change them.
        HttpClient.post("subUser/update", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "nickname", nickname, "photo", photo, "sex", sex, "birthday", birthday, "height", height, "weight", weight,
                "heightUnit", heightUnit, "weightUnit", weightUnit), UpdateSubUserBean.class, listener);
    }

    /**
     * Only the ids and token go up; subUserId chooses the member.
     */
    public void postDeleteSubUser(long appUserId, String token, long subUserId, OnDeleteSubUserListener listener) {
        HttpClient.post("subUser/delete", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId),
                DeleteSubUserBean.class, listener);
    }
}
