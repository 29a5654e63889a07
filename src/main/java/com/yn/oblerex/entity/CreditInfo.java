/*
 * A credit level paired with its credit amount.
 */
package com.yn.oblerex.entity;

public class CreditInfo {
	
	public int level;
	public float credit;

}
