/*
 * Holds one page of collocations plus paging counts and the focused and fans numbers. toString
 * leaves out focused and fans.
 */
package com.yn.oblerex.bean;

import java.util.List;

public class CollocationListData {

	public int totalPage;
	public int count;
	public int page;
	public int focused;
	public int fans;
	public List<Collocation> list;
	
	@Override
	public String toString() {
		return "CollocationListData{" +
				"totalPage=" + totalPage +
				", count=" + count +
				", page=" + page +
				", list=" + list +
				'}';
	}
}
