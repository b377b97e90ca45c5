package com.zalnenex.soft.bean;

/**
 * One page of a list. next is the cursor to send for the following page, and page_is_last is
 * true when no page follows.
 */
public class PageBeanWrapper<T> {

    public T datas;
    public String next;
    public boolean page_is_last;
}
