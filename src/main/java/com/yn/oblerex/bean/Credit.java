package com.yn.oblerex.bean;

/**
 * One credit entry, as listed in CreditListData.list.
 */
public class Credit {

    public int id;
    public String type; // 交易类别名称
    public String description; // 收支来源(描述文字)
    public String date; // 收支日期
    public float credit; // 收支积分
    public int state; // 收支状态
    public String img; // 描述类别图标

}
