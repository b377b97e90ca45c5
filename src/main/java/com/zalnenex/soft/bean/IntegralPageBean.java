package com.zalnenex.soft.bean;

import java.util.List;

/**
 * The score reply: the total score and one page of score changes.
 */
public class IntegralPageBean {

    public int total_score;
    public String next;
    public boolean page_is_last;
    public List<DatasEntity> datas;

    /**
     * One score change: its cause, its time and the signed amount.
     */
    public static class DatasEntity {

        public String cause;
        public String time;
        public int score;
    }
}
