/*
 * A page of credit records plus summary values: stylist flag, credit, level, settling and settled
 * amounts, type and state lists and a start-to-end range.
 */
package com.yn.oblerex.entity;

import java.util.List;

public class CreditListData {
	public int totalPage;
	public int count;
	public int page;
	
	public int is_stylist;
	public float credit;
	public int level;

	public float settling;
	public float settled;
	
	public List<String> types;
	
	public List<String> states;
	public String start;
	
	public String end;
	
	public List<Credit> list;
	
}
