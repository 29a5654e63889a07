/*
 * One page of collocation results, together with the paging fields totalPage, count and page.
 */
package com.yn.oblerex.entity;

import java.util.List;

public class CollocationListData {
	public int totalPage;
	public int count;
	public int page;
	
	public List<Collocation> list;

	@Override
	public String toString() {
		return "CollocationListData{" + "totalPage=" + totalPage + ", count="
				+ count + ", page=" + page + ", list=" + list + '}';
	}

}
