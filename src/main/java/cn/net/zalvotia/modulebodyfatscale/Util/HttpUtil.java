package cn.net.zalvotia.modulebodyfatscale.Util;

import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.greendaolib.bean.User;
import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.SubUserDataBean;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.modulebase.utils.SP;

import cn.net.zalvotia.modulebodyfatscale.Bean.AddHistoryBean;

/**
 * The body fat scales' server calls, for the signed-in account: measurements and family members.
 */
public class HttpUtil {
    private static final HttpUtil sInstance = new HttpUtil();

    public interface ResultCallback<T> extends HttpClient.OnResult<T> {
    }

    public static HttpUtil getHttpUtil() {
        return sInstance;
    }

    private static java.util.Map<String, Object> fields(User user) {
        return HttpClient.params("appUserId", SP.getInstance().getAppUserId(), "token", SP.getInstance().getToken(),
                "subUserId", user.getSubUserId(), "nickname", user.getNickname(), "photo", user.getPhoto(), "sex", user.getSex(),
                "birthday", user.getBirthday(), "height", user.getHeight(), "heightUnit", user.getHeightUnit(), "weight", user.getWeight(),
                "weightUnit", user.getWeightUnit(), "weightGoal", user.getWieghtGoal(), "weightGoalUnit", user.getWeightGoalUnit(),
                "modeType", user.getModeType(), "relation", user.getRelation());
    }

    /** Saves the member's profile, goal and measuring mode on the server. */
    public void updateUser(User user, ResultCallback<UpdateSubUserBean> callback) {
        HttpClient.post("subUser/update", fields(user), UpdateSubUserBean.class, callback);
    }

    /** Adds the member; the answer holds it with its new subUserId. */
    public void addUser(User user, ResultCallback<SubUserDataBean> callback) {
        HttpClient.post("subUser/add", fields(user), SubUserDataBean.class, callback);
    }

    /** Deletes the member; a refusal (a code other than 200) is a failure. */
    @SuppressWarnings("unchecked")
    public void deldateUser(User user, ResultCallback callback) {
        HttpClient.post("subUser/delete", HttpClient.params("appUserId", SP.getInstance().getAppUserId(), "token",
                SP.getInstance().getToken(), "subUserId", user.getSubUserId()), UpdateSubUserBean.class, HttpClient.result(bean -> {
            if (bean.getCode() == 200) callback.onSuccess(bean); else callback.onFailed();
        }, bean -> callback.onFailed()));
    }

    /** Uploads a measurement; the answer holds it with its server id. */
    public void addHistoryRecord(BodyFatRecord record, String token, ResultCallback<AddHistoryBean> callback) {
        HttpClient.post("bodyfat/add", HttpClient.params("appUserId", SP.getInstance().getAppUserId(), "token", token,
                "record", record), AddHistoryBean.class, callback);
    }
}
