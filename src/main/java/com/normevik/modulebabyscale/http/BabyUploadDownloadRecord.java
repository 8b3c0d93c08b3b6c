/*
 * Deletes baby-scale records on the server and then locally, through one shared instance.
 * deleteRecord joins the records' dataIds and posts them with the signed-in account's id and
 * token. Only after a 200 does it remove each record from the DB and report success.
 */
package com.normevik.modulebabyscale.http;

import com.normevik.greendaolib.bean.BabyRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.modulebase.utils.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * The baby scale's records on the server.
 */
public class BabyUploadDownloadRecord {
    /**
     * Created once, when the class loads.
     */
    private static final BabyUploadDownloadRecord sInstance = new BabyUploadDownloadRecord();

    public interface onDeleteRecord {
        void deleteSuccess();

        void deleteFailure();
    }

    public static BabyUploadDownloadRecord getInstance() {
        return sInstance;
    }

    /** Deletes the records on the server (by their ids), then from the DB; a refusal (not 200) is a failure. */
    public void deleteRecord(List<BabyRecord> records, onDeleteRecord listener) {
        List<String> ids = new ArrayList<>();
        // Records with dataIds 12 and 15 send "12,15".
        for (BabyRecord record : records) ids.add(String.valueOf(record.getDataId()));
        // UpdateSubUserBean is the answer type because only the code is read here.
        HttpClient.post("baby/delete", HttpClient.params("appUserId", SP.getInstance().getAppUserId(), "token", SP.getInstance().getToken(),
                "dataIds", String.join(",", ids)), UpdateSubUserBean.class, HttpClient.result(bean -> {
            if (bean.getCode() != 200) {
                listener.deleteFailure();
                return;
            }
            // Local rows go only after the server agreed, so on a failure the DB and the server
            // still hold the same records.
            for (BabyRecord record : records) DBHelper.getBaby().delete(record);
            listener.deleteSuccess();
        }, bean -> listener.deleteFailure()));
    }
}
