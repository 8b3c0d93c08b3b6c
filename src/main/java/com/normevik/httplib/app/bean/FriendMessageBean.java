package com.normevik.httplib.app.bean;

import java.util.List;

public class FriendMessageBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int total;
        private List<MessageBean> list;

        public int getTotal() {
            return total;
        }

        public List<MessageBean> getList() {
            return list;
        }
    }

    public static class MessageBean {
        private long id;
        private long appUserId;
        private String nickname;

        public long getId() {
            return id;
        }

        public long getAppUserId() {
            return appUserId;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
