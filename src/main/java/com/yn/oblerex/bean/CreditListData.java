/*
 * Holds one page of credit records together with the user's credit totals, the filter types and
 * states, the stylist flag, the level and the validity period.
 */
package com.yn.oblerex.bean;

import java.util.List;

public class CreditListData {
    
    public List<String> types; // 交易类别
    public List<Integer> states; // 托管中对应的可选状态
    public int is_stylist; // 是否是造型师
    public int level; // 级别
    public String help_url; // 说明的链接
    public float credit; // 自己的积分
    public float settling; // 结算中的积分
    public float settled; // 已结算的积分
    public String start; // 有效期开始
    public String end; // 有效期结束
    public int page;
    public int count;
    public int totalPage;
    
    public List<Credit> list;
}
