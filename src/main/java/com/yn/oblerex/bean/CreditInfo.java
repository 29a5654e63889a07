/*
 * Holds a user's credit points and level.
 */
package com.yn.oblerex.bean;

public class CreditInfo {
    public float credit; //积分
    public int level; //用户的等级
}
