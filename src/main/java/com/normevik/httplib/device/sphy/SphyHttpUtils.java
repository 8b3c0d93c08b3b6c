/*
 * Uploads, lists and deletes blood-pressure records. Each method posts the account id and token
 * with its own fields to one path, and HttpClient.result joins the listener's two callbacks.
 * Single deletes and deleting all share the answer type DeleteSphyBean; adding answers with
 * AddSphyBean, listing with ListSphyBean. No state is kept.
 */
package com.normevik.httplib.device.sphy;

import com.normevik.httplib.HttpClient;
import com.normevik.httplib.device.sphy.bean.AddSphyBean;
import com.normevik.httplib.device.sphy.bean.DeleteSphyBean;
import com.normevik.httplib.device.sphy.bean.ListSphyBean;

/**
 * Blood-pressure records on the server.
 */
public class SphyHttpUtils {

    /**
     * Every listener here takes the same bean on success and on failure.
     */
    public interface OnAddSphyListener {
        void onSuccess(AddSphyBean bean);

        void onFailed(AddSphyBean bean);
    }

    public interface OnListSphyListener {
        void onSuccess(ListSphyBean bean);

        void onFailed(ListSphyBean bean);
    }

    public interface OnDeleteSphyListener {
        void onSuccess(DeleteSphyBean bean);

        void onFailed(DeleteSphyBean bean);
    }

    /**
     * Separate from OnDeleteSphyListener, though its callbacks take the same DeleteSphyBean.
     */
    public interface OnDeleteAllSphyListener {
        void onSuccess(DeleteSphyBean bean);

        void onFailed(DeleteSphyBean bean);
    }

    /** Uploads a record; the server keeps one record per member and createTime. */
    public void postAddSphy(long appUserId, String token, long deviceId, long subUserId, String dia, int unit, int point,
                            String sys, Integer pul, Integer medicine, Integer feel, long createTime,
                            OnAddSphyListener listener) {
        // dia comes before sys in the arguments; pul, medicine and feel are boxed and may be null,
        // while unit and point always go as numbers.
        HttpClient.post("sphy/add", HttpClient.params("appUserId", appUserId, "token", token, "deviceId", deviceId,
                "subUserId", subUserId, "dia", dia, "unit", unit, "point", point, "sys", sys, "pul", pul,
                "medicine", medicine, "feel", feel, "createTime", createTime), AddSphyBean.class,
                HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    /** The account's records, those of one member or device where given, with ids above maxId where given. */
    public void getListSphy(long appUserId, String token, Long subUserId, Long deviceId, Long maxId, Integer page,
                            Integer size, OnListSphyListener listener) {
        // Paging by page and size sits beside the maxId cutoff, and each of these boxed values may
        // be null.
        HttpClient.post("sphy/list", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "deviceId", deviceId, "maxId", maxId, "page", page, "size", size), ListSphyBean.class,
                HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    /** Deletes the records with these ids ("12,15,20"). */
    public void postDeleteSphy(long appUserId, String token, String bpIds, OnDeleteSphyListener listener) {
        // The ids go as one string, not a list, so the caller joins them with commas.
        HttpClient.post("sphy/delete", HttpClient.params("appUserId", appUserId, "token", token, "bpIds", bpIds),
                DeleteSphyBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }

    /** Deletes all of a member's records of a device. */
    public void postDeleteAllSphy(long appUserId, String token, long subUserId, long deviceId,
                                  OnDeleteAllSphyListener listener) {
        // Both ids are primitives, so this call always names one member and one device.
        HttpClient.post("sphy/deleteAll", HttpClient.params("appUserId", appUserId, "token", token, "subUserId", subUserId,
                "deviceId", deviceId), DeleteSphyBean.class, HttpClient.result(listener::onSuccess, listener::onFailed));
    }
}
