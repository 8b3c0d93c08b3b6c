package com.normevik.httplib.app.bean;

import java.util.List;

public class FriendListBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<FriendList> list;

        public List<FriendList> getList() {
            return list;
        }
    }
}
