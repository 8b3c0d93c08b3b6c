package cn.net.zalvotia.modulebodyfatscale.Util;

import com.normevik.greendaolib.bean.BodyFatRecord;
import com.normevik.httplib.HttpClient;
import com.normevik.modulebase.utils.SP;

import cn.net.zalvotia.modulebodyfatscale.Bean.AddHistoryBean;

/**
 * The body fat scale's server calls, for the signed-in account.
 */
public class HttpUtil {
    private static final HttpUtil sInstance = new HttpUtil();

    public interface ResultCallback<T> extends HttpClient.OnResult<T> {
    }

    public static HttpUtil getHttpUtil() {
        return sInstance;
    }

    /** Uploads a measurement; the answer holds it with its server id. */
    public void addHistoryRecord(BodyFatRecord record, String token, ResultCallback<AddHistoryBean> callback) {
        HttpClient.post("bodyfat/add", HttpClient.params("appUserId", SP.getInstance().getAppUserId(), "token", token,
                "record", record), AddHistoryBean.class, callback);
    }
}
