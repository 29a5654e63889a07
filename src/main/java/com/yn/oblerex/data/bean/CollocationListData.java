/*
 * Holds one page of outfits plus the paging counters returned with it.
 */
package com.yn.oblerex.data.bean;

import java.util.List;

public class CollocationListData {
	public int totalPage;
	public int count;
	public int page;
	public List<Collocation> list;

	@Override
	public String toString() {
		// Collocation has no toString of its own, so list elements print as default object text.
		return "CollocationListData{" + "totalPage=" + totalPage + ", count=" + count + ", page=" + page + ", list=" + list + '}';
	}
}
