/*
 * Links a collocation id with an item's store id, using the same JSON keys that Collocation and
 * Item use for those values. Getters and setters only.
 */
package com.yn.oblerex.data.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ItemPivot implements Serializable {
	@SerializedName("collocation_id")
	private String collocationId;
	@SerializedName("item_tbid")
	private String itemTbid;

	public String getCollocationId() {
		return collocationId;
	}

	public String getItemTbid() {
		return itemTbid;
	}

	public void setCollocationId(String collocationId) {
		this.collocationId = collocationId;
	}

	public void setItemTbid(String itemTbid) {
		this.itemTbid = itemTbid;
	}

}
