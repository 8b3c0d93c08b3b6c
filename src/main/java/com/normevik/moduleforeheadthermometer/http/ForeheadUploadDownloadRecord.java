/*
 * Asks the server to delete forehead records, sending the stored user id and token. Only when the
 * server answers with code 200 does it remove the same records from the local database. The one
 * shared instance keeps no state of its own.
 */
package com.normevik.moduleforeheadthermometer.http;

import com.normevik.greendaolib.bean.ForeHeadRecord;
import com.normevik.greendaolib.db.DBHelper;
import com.normevik.httplib.HttpClient;
import com.normevik.httplib.app.bean.UpdateSubUserBean;
import com.normevik.modulebase.utils.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * The forehead thermometer's records on the server.
 */
public class ForeheadUploadDownloadRecord {
    private static final ForeheadUploadDownloadRecord sInstance = new ForeheadUploadDownloadRecord();

    public interface onDeleteRecord {
        void deleteSuccess();

        void deleteFailure();
    }

    public static ForeheadUploadDownloadRecord getInstance() {
        return sInstance;
    }

    /** Deletes the records on the server (by their ids), then from the DB; a refusal (not 200) is a failure. */
    public void deleteRecord(List<ForeHeadRecord> records, onDeleteRecord listener) {
        List<String> ids = new ArrayList<>();
        // The ids go out as one comma-joined string: data ids 12 and 15 become "12,15", and an
        // empty list sends an empty string.
        for (ForeHeadRecord record : records) ids.add(String.valueOf(record.getDataId()));
        HttpClient.post("forehead/delete", HttpClient.params("appUserId", SP.getInstance().getAppUserId(), "token", SP.getInstance().getToken(),
                "dataIds", String.join(",", ids)), UpdateSubUserBean.class, HttpClient.result(bean -> {
            if (bean.getCode() != 200) {
                listener.deleteFailure();
                return;
            }
            // Local rows are deleted only after the server's 200 reply, so on any other code the
            // local records stay in place.
            for (ForeHeadRecord record : records) DBHelper.getForehead().delete(record);
            listener.deleteSuccess();
        }, bean -> listener.deleteFailure()));
    }
}
