package com.normevik.modulelock.activity.status.adapter;

/**
 * A row of the unlock log: a day's header (type 1, its time the day) or an entry (type 0: the key's name, what
 * happened and the time).
 */
public class LockLogBean {
    private final String name, log, time;
    private final int type;

    public LockLogBean(String name, String log, String time, int type) {
        this.name = name;
        this.log = log;
        this.time = time;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getLog() {
        return log;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
