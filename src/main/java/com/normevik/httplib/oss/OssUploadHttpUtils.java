/*
 * Adapts the object storage upload to this class's own listener. The overload wraps that listener
 * in the parent's and forwards each call, so keys, upload and main-thread delivery are the
 * parent's.
 */
package com.normevik.httplib.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.PutObjectRequest;

/**
 * The object storage under the name some modules use, with their listener (sizes boxed).
 */
public class OssUploadHttpUtils extends OssUploadFilesUtils {

    /**
     * This interface hides the parent's of the same name, which is why the adapter below names
     * OssUploadFilesUtils.OnOssListener in full.
     */
    public interface OnOssListener {
        void onSuccess(PutObjectRequest request);

        void onUploading(Long currentSize, Long totalSize);

        void onFailed(PutObjectRequest request);
    }

    public void upAvatarOss(Context context, String key, String localPath, OnOssListener listener) {
        // Overload resolution picks the parent's method because the anonymous listener has the
        // parent's type.
        upAvatarOss(context, key, localPath, new OssUploadFilesUtils.OnOssListener() {
            @Override
            public void onSuccess(PutObjectRequest request) {
                listener.onSuccess(request);
            }

            @Override
            public void onUploading(long currentSize, long totalSize) {
                // The long sizes are boxed here to fit this interface.
                listener.onUploading(currentSize, totalSize);
            }

            @Override
            public void onFailed(PutObjectRequest request) {
                listener.onFailed(request);
            }
        });
    }
}
