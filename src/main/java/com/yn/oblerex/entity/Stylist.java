/*
 * The stylist attached to a collocation: numeric id, name and avatar.
 */
package com.yn.oblerex.entity;

public class Stylist {

	public int id;
	public String name;
	public String avatar;

}
