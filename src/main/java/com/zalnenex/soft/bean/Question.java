package com.zalnenex.soft.bean;

import java.util.List;

/**
 * The question detail reply: the question itself plus one page of its answers.
 */
public class Question {

    public String next;
    public boolean page_is_last;
    public QuestionEntity question;
    public List<DatasEntity> datas;

    /**
     * One answer row.
     */
    public static class DatasEntity {

        public String user_logo;
        public String user_name;
        public String ctime;
        public String title;
        public String answer;
    }

    /**
     * The question header. publish_user fills user_logo and user_name.
     */
    public static class QuestionEntity {

        public User publish_user;
        public AskTypeEntity type;
        public String publish_time;
        public String content;
        public int self_is_answer;
    }
}
