/*
 * The server's answer to a lookup of another user, as AddfrienHttpUtils.queryUserIsExist reads it:
 * a code and, in data, that user's profile.
 */
package com.normevik.httplib.app.bean;

public class HttpUserOtherBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * A smaller set of profile fields than HttpUser; sex is a primitive int here, so it is 0 when
     * never set, where HttpUser keeps it boxed.
     */
    public static class DataBean {
        private long appUserId;
        private long subUserId;
        private String nickname;
        private String photo;
        private int sex;
        private String birthday;

        public long getAppUserId() {
            return appUserId;
        }

        public long getSubUserId() {
            return subUserId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhoto() {
            return photo;
        }

        public int getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }
    }
}
