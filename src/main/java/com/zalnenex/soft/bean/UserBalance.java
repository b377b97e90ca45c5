package com.zalnenex.soft.bean;

import java.util.List;

/**
 * The balance reply: the current balance, the last withdrawal time and one page of billing
 * rows.
 */
public class UserBalance {

    public double money;
    public String last_withdraw_time;
    public String next;
    public boolean page_is_last;
    public List<BillingDetailsEntity> datas;

    public boolean isPage_is_last() {
        return page_is_last;
    }

    /**
     * One billing row: who it came from, what it was for, when and how much.
     */
    public static class BillingDetailsEntity {

        public String user_logo;
        public String user_name;
        public String item;
        public String ctime;
        public String amount;
    }
}
