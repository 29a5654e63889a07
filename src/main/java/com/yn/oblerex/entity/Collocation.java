/*
 * Holds one collocation of items: its description, cover image, item ids, praise and hehe counts,
 * price, the items themselves, the stylist, pictures and tags. Equality and hashing depend only on
 * collocation_id, so two copies of the same collocation count as equal in sets and maps.
 */
package com.yn.oblerex.entity;

import java.util.List;

public class Collocation {

	public String collocation_id;
	public String recommend_uid;
	public String collocation_description;
	public String collocation_surface;
	public String item_tbids;
	public int praise;
	public int hehe;
	public String brokerage;
	public String upload_time;
	public String state;
	public String checked;
	public float price;
	public List<Item> items;
	public Stylist stylist;
	public List<String> collocation_pics;
	public List<Tag> tags;
	public int view;

	@Override
	public String toString() {
		// Only the fields up to items are printed; stylist, pictures, tags and view are left out.
		return "Collocation{" + "collocation_id='" + collocation_id + '\''
				+ ", recommend_uid='" + recommend_uid + '\''
				+ ", collocation_description='" + collocation_description + '\''
				+ ", collocation_surface='" + collocation_surface + '\''
				+ ", item_tbids='" + item_tbids + '\'' + ", praise='" + praise
				+ '\'' + ", hehe='" + hehe + '\'' + ", brokerage='" + brokerage
				+ '\'' + ", upload_time='" + upload_time + '\'' + ", state='"
				+ state + '\'' + ", checked='" + checked + '\'' + ", price="
				+ price + ", items=" + items + '}';

	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		// Assumes o is a Collocation and that collocation_id is set; otherwise the cast or the
		// equals call throws.
		return collocation_id.equals(((Collocation) o).collocation_id);
	}

	@Override
	public int hashCode() {
		return collocation_id.hashCode();
	}

}
