/*
 * Updates, unbinds and looks up devices on the server. Each call posts the account id, token and
 * device fields to one path, and HttpClient.result joins the listener's two callbacks. The short
 * postDeleteDevice reads the account id and token from SP and passes them to the full one. No
 * state is kept between calls.
 */
package com.normevik.httplib.device;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.OnHttpNewListener;
import com.normevik.httplib.device.bean.DeleteDeviceBean;
import com.normevik.httplib.device.bean.DeviceBySNBean;
import com.normevik.httplib.device.bean.UpdateDeviceBean;

/**
 * Devices as the server knows them.
 */
public class DeviceHttpUtils {

    /**
     * Each listener takes its own bean on both outcomes.
     */
    public interface OnUpdateDeviceListener {
        void onSuccess(UpdateDeviceBean bean);

        void onFailed(UpdateDeviceBean bean);
    }

    public interface OnDeleteDeviceListener {
        void onSuccess(DeleteDeviceBean bean);

        void onFailed(DeleteDeviceBean bean);
    }

    /** Renames a bound device (its other fields as they are). */
    public void postUpdateDevice(long appUserId, String token, Long deviceId, Long roomId, String deviceName, String mac,
                                 Integer type, Integer vid, Integer pid, OnUpdateDeviceListener listener) {
        // deviceId, roomId, type, vid and pid are boxed, so a caller may pass null for them; all
        // nine fields are sent.
        HttpClient.post("device/update", HttpClient.params("appUserId", appUserId, "token", token, "deviceId", deviceId,
                "roomId", roomId, "deviceName", deviceName, "mac", mac, "type", type, "vid", vid, "pid", pid),
                UpdateDeviceBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    /** Unbinds a device from the account. */
    public void postDeleteDevice(long appUserId, String token, Long deviceId, OnDeleteDeviceListener listener) {
        HttpClient.post("device/delete", HttpClient.params("appUserId", appUserId, "token", token, "deviceId", deviceId),
                DeleteDeviceBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    /** The same for the signed-in account. */
    public void postDeleteDevice(Long deviceId, OnDeleteDeviceListener listener) {
        // The SP values are read at call time, so a sign-in or token refresh made before the call
        // is picked up.
        postDeleteDevice(com.normevik.modulebase.utils.SP.getInstance().getAppUserId(), com.normevik.modulebase.utils.SP.getInstance().getToken(),
                deviceId, listener);
    }

    /**
     * The result type is DeviceBySNBean, a list of devices, delivered through the shared
     * OnHttpNewListener.
     */
    public void getDeviceByChipId(long appUserId, String token, String chipId, OnHttpNewListener listener) {
        HttpClient.post("device/byChipId", HttpClient.params("appUserId", appUserId, "token", token, "chipId", chipId),
                DeviceBySNBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }
}
