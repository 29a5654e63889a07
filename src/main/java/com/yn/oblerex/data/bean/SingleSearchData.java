/*
 * Holds one page of search results, the item list and the category list, with count, page and
 * totalPage as plain ints defaulting to 0. Nothing here checks that page stays within totalPage or
 * that count matches the list size.
 */
package com.yn.oblerex.data.bean;

import java.util.List;

public class SingleSearchData {

    private int count;
    private int page;
    private List<Item> list;
    private List<SingleCategory> category;
    private int totalPage;

    public List<SingleCategory> getCategory() {
        return category;
    }

    public int getCount() {
        return count;
    }

    public List<Item> getList() {
        return list;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setCategory(List<SingleCategory> category) {
        this.category = category;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setList(List<Item> list) {
        this.list = list;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

}
