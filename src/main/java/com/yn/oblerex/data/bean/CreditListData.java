/*
 * Holds a credit summary together with one page of credit records and their paging counters. The
 * fields are public, with no logic.
 */
package com.yn.oblerex.data.bean;

import java.util.List;

public class CreditListData {

    public float credit;
    public float settled;
    public float settling;
    public int level;

    public int totalPage;
    public int count;
    public int page;

    public String start;
    public String end;

    public String help_url;

    public int is_stylist;
    public List<Credit> list;
    /**
     * Lists of the type strings and state numbers that the records use.
     */
    public List<String> types;
    public List<Integer> states;

}
