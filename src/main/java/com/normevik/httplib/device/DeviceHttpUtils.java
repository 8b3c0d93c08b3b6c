package com.normevik.httplib.device;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.device.bean.DeviceBySNBean;

/**
 * Devices as the server knows them.
 */
public class DeviceHttpUtils {

    public void getDeviceByChipId(long appUserId, String token, String chipId, OnHttpNewListener listener) {
        HttpClient.post("device/byChipId", HttpClient.params("appUserId", appUserId, "token", token, "chipId", chipId),
                DeviceBySNBean.class, new HttpClient.OnResult<DeviceBySNBean>() {
                    @Override
                    public void onSuccess(DeviceBySNBean bean) {
                        listener.onSuccess(bean);
                    }

                    @Override
                    public void onFailed() {
                        listener.onFailed(null);
                    }
                });
    }
}
