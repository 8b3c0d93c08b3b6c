package com.normevik.httplib.oss;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.normevik.httplib.HttpClient;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uploads files to the object storage. The storage is the app server's (its address, path-style), and the
 * temporary keys come from the server's "oss/sts".
 */
public class OssUploadFilesUtils {
    private static final String BUCKET = "elink";
    /** Every key of this app starts so. */
    public String startStr = "Elink/";
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public interface OnOssListener {
        void onSuccess(PutObjectRequest request);

        void onUploading(long currentSize, long totalSize);

        void onFailed(PutObjectRequest request);
    }

    private static class StsBean {
        int code;
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
        long expiration;
    }

    private static OSSClient client(Context context) {
        ClientConfiguration conf = new ClientConfiguration();
        conf.setPathStyleAccessEnable(true);
        return new OSSClient(context.getApplicationContext(), HttpClient.getBaseUrl(), new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() throws ClientException {
                StsBean sts = HttpClient.postNow("oss/sts", HttpClient.params(), StsBean.class);
                if (sts == null || sts.code != 200) {
                    throw new ClientException("no storage keys");
                }
                return new OSSFederationToken(sts.accessKeyId, sts.accessKeySecret, sts.securityToken, sts.expiration);
            }
        }, conf);
    }

    /** Where the object under key is read from. */
    public static String url(String key) {
        return HttpClient.getBaseUrl() + BUCKET + "/" + key;
    }

    /** A new key for a picture: Elink/yyyyMM/millis.jpg */
    public String newImagePath() {
        return startStr + new SimpleDateFormat("yyyyMM", Locale.US).format(new Date()) + "/" + System.currentTimeMillis() + ".jpg";
    }

    /** The key of the app's log sent with a feedback. */
    public String logPath(long appUserId) {
        return startStr + "log/" + appUserId + "/" + System.currentTimeMillis() + ".txt";
    }

    /** Uploads one file; the listener is told on the main thread. */
    public void upAvatarOss(Context context, String key, String localPath, OnOssListener listener) {
        PutObjectRequest request = new PutObjectRequest(BUCKET, key, localPath);
        request.setProgressCallback((r, current, total) -> mMain.post(() -> listener.onUploading(current, total)));
        client(context).asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                mMain.post(() -> listener.onSuccess(r));
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientException, ServiceException serviceException) {
                mMain.post(() -> listener.onFailed(r));
            }
        });
    }

    /** Uploads each file under the key at the same index, without waiting for the answers. */
    public void upAvatarOss(Context context, List<String> keys, List<String> localPaths) {
        OSSClient client = client(context);
        for (int i = 0; i < keys.size(); i++) {
            client.asyncPutObject(new PutObjectRequest(BUCKET, keys.get(i), localPaths.get(i)), null);
        }
    }
}
