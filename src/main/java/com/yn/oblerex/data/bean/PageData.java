package com.yn.oblerex.data.bean;

import java.util.List;

/**
 * One page of a list: {page, totalPage, count, list}.
 */
public class PageData<T> {
    private int page;
    private int totalPage;
    private int count;
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
