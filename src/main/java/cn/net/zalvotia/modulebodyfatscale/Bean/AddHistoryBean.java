package cn.net.zalvotia.modulebodyfatscale.Bean;

import com.normevik.greendaolib.bean.BodyFatRecord;

/**
 * The answer to an uploaded measurement: the record as stored, with its server id.
 */
public class AddHistoryBean {
    private int code;
    private BodyFatRecord data;

    public int getCode() {
        return code;
    }

    public BodyFatRecord getData() {
        return data;
    }
}
