package com.zalnenex.soft.bean;

/**
 * One entry of the "more" grid. Built locally, never parsed from JSON. msg_count is the badge
 * count and run_text the banner text shown on the entry.
 */
public class MoreBean {

    public int iconRes;
    public String title;
    public boolean hot;
    public int msg_count;
    public String run_text;

    public MoreBean(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public boolean isHot() {
        return hot;
    }

    public String getRun_text() {
        return run_text;
    }

    public void setRun_text(String run_text) {
        this.run_text = run_text;
    }

    public void setMsg_count(int msg_count) {
        this.msg_count = msg_count;
    }
}
